/*
 * Builds and sends the app's init GET request. Its headers come from the supplied JSON config
 * (api_key, app_id), the chosen language, the install source and stored prefs. The request URL
 * carries the stored device token and mac id, plus the code when one was given. ApiClient calls
 * back onSuccess or onFailure on this handler. Both callbacks send a Message with what 1 to the
 * reply messenger, holding REQUEST_STATUS and RESPONSE, and both read the body's error and status
 * fields to raise a force-update or maintenance local broadcast. onSuccess also starts a separate
 * all-countries fetch.
 */
package com.zalvevik.app713744883.services;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.zalvevik.app713744883.R;

import ecommerce.plobalapps.shopify.common.LibConstants;
import ecommerce.plobalapps.shopify.checkout.CountryFetcher;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.ErrorConstants;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.PrefsHelper;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.model.LanguageModel;

/**
 * Sends the init request to the app server and forwards the result
 * to the reply messenger; broadcasts forced update or maintenance notices.
 */
public class DeviceInitHandler extends ResponseHandler {
    /**
     * Used only as the log tag in onFailure.
     */
    private static final String TAG = "b";
    private Messenger mReplyMessenger = null;
    private Context mContext = null;
    private JSONObject mJsonObject;
    /**
     * Stays null when the three-argument constructor is used, and then the init URL leaves out the
     * code parameter.
     */
    private String code;

    public DeviceInitHandler(Messenger messenger, Context context, JSONObject jsonObject) {
        mJsonObject = jsonObject;
        mReplyMessenger = messenger;
        mContext = context;
    }

    // the preview code is sent along with the init request
    public DeviceInitHandler(Messenger messenger, Context context, JSONObject jsonObject, String code) {
        mJsonObject = jsonObject;
        mReplyMessenger = messenger;
        mContext = context;
        this.code = code;
    }

    /**
     * Any exception is swallowed here, for example a missing api_key or app_id in mJsonObject. In
     * that case no request goes out, no callback runs, and the reply messenger never hears back.
     */
    public void sendInitRequest() {
        try {

            privaza.android.baselib.network.ApiClient asyncClient = new privaza.android.baselib.network.ApiClient(this);


            try {
                String key = mJsonObject.getString("api_key");
                asyncClient.addHeader("Api-Key", key);
                String app_id = mJsonObject.getString("app_id");
                asyncClient.addHeader("App-Id", app_id);
                asyncClient.addHeader("sdk", "true");
                asyncClient.addHeader("Code-Version", "130");
                asyncClient.addHeader("PNS-Type", "FCM");
                asyncClient.addHeader("Shopify-SDK-Version", LibConstants.URL.getApiVersion());
                // App-Language is sent when a language was picked on the more page (multi_language),
                // which a restart or a new start after a pick asks in, else when language config is
                // enabled and a language is held in memory.
                String picked = mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE).getString("multi_language", "");
                // A stored multi_language value is parsed as language JSON. If that text is
                // malformed, the JSONObject constructor throws and the whole request is abandoned
                // in the catch below.
                LanguageModel language = TextUtils.isEmpty(picked) ? AppGlobals.appDetails.getSelectedLanguage() : LanguageModel.fromJson(new JSONObject(picked));
                if ((AppGlobals.LanguageConfig.enabled || !TextUtils.isEmpty(picked)) && language != null)
                    asyncClient.addHeader("App-Language", language.getCountry_code());
                asyncClient.addHeader("Version-No", String.valueOf(118L));
                asyncClient.addHeader("Platform", "ANDROID");
                String source;
                // Source gets the store string only when the installer package equals the
                // installed_from_google resource. A null installer, as with a sideloaded install,
                // yields the testing string.
                String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
                if (installer != null &&
                        installer.equals(mContext.getResources().getString(R.string.installed_from_google))) {
                    source = mContext.getResources().getString(R.string.source_store);
                } else {
                    source = mContext.getResources().getString(R.string.source_testing);
                }

                asyncClient.addHeader("Source", source);
                PrefsHelper prefUtils = PrefsHelper.getInstance(mContext.getApplicationContext());
                String deviceToken = prefUtils.getDeviceToken();
                String macId = prefUtils.getMacId();
                String baseUrl = prefUtils.getBaseUrl(mContext);
                // With an empty base URL nothing is sent, so neither onSuccess nor onFailure runs.
                if (!TextUtils.isEmpty(baseUrl)) {
                    String url;
                    // Only the code is URL-encoded; the token and mac id are appended as they are.
                    // For example, code "ab 1" gives
                    // "init?code=ab%201&device_token=...&mac_id=...".
                    if (!TextUtils.isEmpty(code))
                        url = baseUrl + "init?code=" + Uri.encode(code) + "&device_token=" + deviceToken + "&mac_id=" + macId;
                    else
                        url = baseUrl + "init?device_token=" + deviceToken + "&mac_id=" + macId;
                    asyncClient.get(url);
                }


            } catch (Exception e) {

            }


        } catch (Exception e) {

        }
    }

    /**
     * The reply is always sent with REQUEST_STATUS false. RESPONSE depends on the body: it is
     * absent for a null body, preview_fail_msg for an empty body, and the raw body text otherwise.
     * Only a non-empty body is parsed for the broadcasts.
     */
    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
        Message msg;
        Bundle data;
        boolean hasResponse = false;
        try {
            Logger.log(TAG, "onFailure");
            msg = Message.obtain(null, 1);
            data = new Bundle();
            if (errorResponse != null) {
                if (TextUtils.isEmpty(new String(errorResponse))) {
                    data.putString("RESPONSE", mContext.getResources().getString(R.string.preview_fail_msg));
                } else {
                    hasResponse = true;
                }
            }
        } catch (Exception exe) {
            // This is reached only if setting up the message itself threw, and in that case no
            // reply is sent.
            return;
        }

        if (hasResponse) {
            try {
                final String errRes = new String(errorResponse);
                // RESPONSE is stored before parsing, so a body that is not JSON still reaches the
                // messenger as raw text.
                data.putString("RESPONSE", errRes);
                JSONObject jsonObject = new JSONObject(errRes);

                int error = jsonObject.getInt("error");
                int status = jsonObject.getInt("status");
                // A force update needs HTTP 426 and a body with status 426 and error 1. For any
                // other HTTP code, a body status of 404 or 200 with error 1 means maintenance. For
                // example, HTTP 503 with {"error":1,"status":200,"message":"m"} broadcasts
                // force_maintenance_broadcast with extra_details "m".
                if (statusCode == 426) {
                    if (status == 426 && error == 1) {
                        String message = jsonObject.getString("message");
                        Intent intent = new Intent("force_update_broadcast");
                        intent.putExtra("extra_details", message);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                } else {
                    if ((status == 404 || status == 200) && error == 1) {
                        String message = jsonObject.getString("message");
                        Intent intent = new Intent("force_maintenance_broadcast");
                        intent.putExtra("extra_details", message);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }
            } catch (Exception exe) {
                // Parse failures, such as a missing error or status key, are reported and then the
                // reply is still sent below. Only a failure of the report itself returns early and
                // skips the reply.
                try {
                    new ErrorReportTask(mContext, exe, ErrorConstants.appId,
                            ErrorConstants.extraInfo, "").execute();
                } catch (Exception ex) {
                    return;
                }
            }
        }

        try {
            data.putBoolean("REQUEST_STATUS", false);
            msg.setData(data);
            mReplyMessenger.send(msg);
        } catch (Exception ex) {
        }
    }


    /**
     * The success reply carries REQUEST_STATUS true and the raw body. It is sent before the body
     * is parsed, so JSON errors after that point only trigger an error report.
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] response) {
        try {

            Bundle bundleCountry = new Bundle();
            bundleCountry.putString(mContext.getResources().getString(R.string.tag_all_countries_api), mContext.getResources().getString(R.string.tag_all_countries_api));

            CountryFetcher countryChecker = new CountryFetcher(mContext, bundleCountry);
            // The country fetch runs on the io scheduler and delivers on the main thread, apart
            // from the reply below. Its result does not affect what this method sends.
            countryChecker.fetchCountries().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver() {
                @Override
                public void onNext(Object countries) {

                    onCountriesLoaded((ArrayList<CountryModel>) countries);

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }

                public void onCountriesLoaded(ArrayList<CountryModel> countries) {

                }

            });
            String deviceTokenStr = new String(response);
            // An empty success body sends no reply message at all.
            if (!TextUtils.isEmpty(deviceTokenStr)) {

                Message msg = Message.obtain(null, 1);


                Bundle data = new Bundle();
                data.putBoolean("REQUEST_STATUS", true);


                data.putString("RESPONSE", deviceTokenStr);

                msg.setData(data);
                mReplyMessenger.send(msg);
                JSONObject jsonObject = new JSONObject(deviceTokenStr);

                int error = jsonObject.getInt("error");
                int status = jsonObject.getInt("status");

                // Unlike onFailure, the force update here depends only on the body's status and
                // error, not on the HTTP status code.
                if (status == 426 && error == 1) {
                    String message = jsonObject.getString("message");
                    Intent intent = new Intent("force_update_broadcast");
                    intent.putExtra("extra_details", message);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                } else {
                    if ((status == 404 || status == 200) && error == 1) {
                        String message = jsonObject.getString("message");
                        Intent intent = new Intent("force_maintenance_broadcast");
                        intent.putExtra("extra_details", message);
                        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                    }
                }


            }

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, ErrorConstants.appId,
                    ErrorConstants.extraInfo, "").execute();
        }

    }


}
