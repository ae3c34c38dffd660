/*
 * Registers the device with the app server on a background thread. doInBackground PUTs a
 * form-encoded device_token and mac_id to base URL + "register-device". The headers come from
 * AppInfoHelper, the language config and the install source. onPostExecute passes the result to
 * handleResponse on the main thread. That method marks the device registered in PrefsHelper only
 * when the response code is 200 and the body's error is 0.
 */
package com.zalvevik.app713744883.services;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zalvevik.app713744883.R;
import com.zalvevik.app713744883.checkout.AppInfoHelper;

import org.json.JSONObject;

import privaza.android.baselib.network.ApiConnection;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.PrefsHelper;
import privaza.android.baselib.model.ResponseModel;

/**
 * Async task that registers the device on the app server.
 */
public class RegisterDeviceTask extends AsyncTask<String, String, ResponseModel> {

    private Context context = null;

    private PrefsHelper prefs = null;

    private String deviceToken = "";

    private String macId = "";

    private AppInfoHelper appHub;

    /**
     * Holds the last response, which is also the value returned from registerDevice.
     */
    private ResponseModel response;

    public RegisterDeviceTask(Context context, String deviceToken, String macId) {
        this.deviceToken = deviceToken;
        this.macId = macId;
        this.context = context;
        prefs = PrefsHelper.getInstance(context);
        appHub = AppInfoHelper.getInstance();
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Performing data handling in background
     */
    @Override
    protected ResponseModel doInBackground(String... args) {
        return registerDevice(args);
    }

    @Override
    protected void onPostExecute(ResponseModel response) {

        handleResponse(response);
    }

    /**
     * function to register device on the server
     *
     * @param params
     * @return response model after response from server
     */
    protected ResponseModel registerDevice(String... params) {
        try {
            // An empty base URL or any exception makes this return null, and handleResponse then
            // does nothing.
            String baseUrl = prefs.getBaseUrl(context);
            if (!TextUtils.isEmpty(baseUrl)) {
                String url = baseUrl + "register-device";

                ContentValues header = new ContentValues();
                header.put("App-Id", appHub.getAppId());
                header.put("Platform", "ANDROID");
                header.put("PNS-Type", "FCM");
                header.put("Code-Version", "130");
                header.put("Api-Key", appHub.getApiKey());
                // Unlike DeviceInitHandler, the language here comes only from the in-memory
                // selection and only while language config is enabled; the stored multi_language
                // pick is not read.
                if (AppGlobals.LanguageConfig.enabled && AppGlobals.appDetails.getSelectedLanguage() != null) {
                    header.put("App-Language", AppGlobals.appDetails.getSelectedLanguage().getCountry_code());
                }
                header.put("Version-No", String.valueOf(118L));

                String source;
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if (installer != null &&
                        installer.equals(context.getResources().getString(R.string.installed_from_google))) {
                    source = context.getResources().getString(R.string.source_store);
                } else {
                    source = context.getResources().getString(R.string.source_testing);
                }
                header.put("Source", source);

                // For example, token "t1" and mac id "m1" give "device_token=t1&mac_id=m1". The
                // values are not URL-encoded.
                String request = "device_token=" + deviceToken + "&mac_id=" + macId;


                response = ApiConnection.getInstance(context).request(url, "application/x-www-form-urlencoded", "PUT", "", request, header);

                return response;
            }
        } catch (Exception e) {
        }
        return null;
    }

    protected void handleResponse(ResponseModel response) {
        super.onPostExecute(response);
        if (response != null) {
            try {
                if (!TextUtils.isEmpty(response.getResponse())) {
                    JSONObject jsonObj = new JSONObject(response.getResponse());
                    int error = jsonObj.getInt("error");
                    // HTTP 200 with {"error":0} sets the flag. Any other code, a non-zero error,
                    // or a body that is not JSON leaves it untouched, because it is never set back
                    // to false here.
                    if (response.getResponse_code() == 200 && error == 0) {
                        prefs.setDeviceRegistered(true);
                    }
                }
            } catch (Exception e) {

            }
        }
    }
}
