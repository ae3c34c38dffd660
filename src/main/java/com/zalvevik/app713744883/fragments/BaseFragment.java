package com.zalvevik.app713744883.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Messenger;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.zalvevik.app713744883.activities.BaseActivity;

import privaza.android.baselib.b.AppHelper;
import privaza.android.baselib.network.NetworkChecker;

/**
 * Base of the app's fragments: the host activity, the app's preferences, the network check and the
 * SDK helper, all set when the fragment is attached.
 */
public class BaseFragment extends Fragment {

    protected AppCompatActivity activity;
    protected SharedPreferences sharedPreferences;
    protected NetworkChecker networkChecker;
    protected AppHelper appUtils;
    /** The press animation of buttons (a short bounce). */
    protected android.view.animation.Animation clickAnimation;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof AppCompatActivity) {
            activity = (AppCompatActivity) context;
        }
        sharedPreferences = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
        networkChecker = NetworkChecker.getInstance(context);
        appUtils = AppHelper.getInstance(context);
        clickAnimation = android.view.animation.AnimationUtils.loadAnimation(context, com.zalvevik.app713744883.R.anim.bounce);
    }

    /** Sends a request to the host screen's service; the service answers on replyMessenger(). */
    public void sendRequest(int code, Bundle data) {
        if (getActivity() instanceof BaseActivity) {
            ((BaseActivity) getActivity()).sendServiceRequest(code, data, replyMessenger());
        }
    }

    /** Where the service answers this fragment's requests; null when the fragment does not listen. */
    protected Messenger replyMessenger() {
        return null;
    }

    public void showMessage(String message) {
        if (message != null && !message.isEmpty() && getContext() != null) {
            Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A message with one OK button, which tells onOk; cancelable lets back dismiss it untold. */
    public void showConfirmDialog(String message, boolean cancelable, final privaza.android.baselib.callbacks.SuccessCallback onOk) {
        if (getContext() == null) {
            return;
        }
        new androidx.appcompat.app.AlertDialog.Builder(getContext())
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(com.zalvevik.app713744883.R.string.Ok, (dialog, which) -> {
                    dialog.dismiss();
                    if (onOk != null) {
                        onOk.onSuccess();
                    }
                }).show();
    }

    public void performHaptic(View view, int feedbackConstant) {
        if (view != null) {
            view.performHapticFeedback(feedbackConstant);
        }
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
}
