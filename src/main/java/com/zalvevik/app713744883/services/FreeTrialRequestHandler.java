/*
 * Sends a free-trial request to the app server. The params bundle supplies email, phone and
 * preview code under keys taken from string resources, plus an app_details JSON string for the
 * Api-Key and App-Id headers. The values are posted as a JSON body with type free_trial_request to
 * base URL + "userrequest". ApiClient's callbacks answer the reply messenger with a Message whose
 * what is the given requestCode, along with REQUEST_STATUS and the raw RESPONSE body.
 */
package com.zalvevik.app713744883.services;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.zalvevik.app713744883.R;

import ecommerce.plobalapps.shopify.common.Utility;

import org.apache.http.Header;
import org.json.JSONObject;

import privaza.android.baselib.network.ResponseHandler;
import privaza.android.baselib.utils.AppGlobals;
import privaza.android.baselib.utils.ErrorReportTask;
import privaza.android.baselib.utils.Logger;
import privaza.android.baselib.utils.PrefsHelper;

public class FreeTrialRequestHandler extends ResponseHandler {

	private Messenger mReplyMessenger = null;
	private Context mContext = null;
	private Bundle mParams = null;
	private Utility mUtility;
	/**
	 * Becomes Message.what on both replies, so the receiver can tell this reply apart from its
	 * other messages.
	 */
	private int requestCode;

	public FreeTrialRequestHandler(int requestCode, Messenger replyMessenger, Context context, Bundle params) {
		this.requestCode = requestCode;
		mReplyMessenger = replyMessenger;
		mContext = context;
		mUtility = Utility.getInstance(context);
		mParams = params;
	}

	public void sendFreeTrialRequest() {
		try {
			// Missing email, phone or code values default to "", so they are posted as empty
			// strings. A missing app_details gives new JSONObject(""), which throws into the outer
			// catch; then no request is sent and no reply follows.
			String param_email = mParams.getString(mContext.getString(R.string.email), "");
			String param_phone = mParams.getString(mContext.getString(R.string.id_phone), "");
			String param_message = mParams.getString(mContext.getString(R.string.preview_activity_preview_code), "");
			String appDetailsString = mParams.getString("app_details", "");

			JSONObject app_details = new JSONObject(appDetailsString);

			privaza.android.baselib.network.ApiClient asyncClient = new privaza.android.baselib.network.ApiClient(this);


			try {
				String key = app_details.getString("api_key");
				asyncClient.addHeader("Api-Key", key);
				String app_id = app_details.getString("app_id");
				asyncClient.addHeader("App-Id", app_id);
				asyncClient.addHeader("sdk", "true");
				asyncClient.addHeader("Code-Version",  "130");
				asyncClient.addHeader("Version-No", String.valueOf(118L));
				asyncClient.addHeader("Platform", "ANDROID");
				String source;
				String installer = mContext.getPackageManager().getInstallerPackageName(mContext.getPackageName());
				if (installer != null &&
						installer.equals(mContext.getResources().getString(R.string.installed_from_google))) {
					source = mContext.getResources().getString(R.string.source_store);
				} else {
					source = mContext.getResources().getString(R.string.source_testing);
				}

				asyncClient.addHeader("Source", source);
				String baseUrl = PrefsHelper.getInstance(mContext).getBaseUrl(mContext);
				// With an empty base URL nothing is posted and neither callback runs.
				if (!TextUtils.isEmpty(baseUrl)) {
					String url = baseUrl + "userrequest";
					JSONObject jsonRequest = new JSONObject();

					// The body keys for email and phone are the same resource strings used to read
					// the params, so the posted field names follow those resources.
					jsonRequest.put(mContext.getString(R.string.email), param_email);
					jsonRequest.put(mContext.getString(R.string.id_phone), param_phone);
					jsonRequest.put("type", "free_trial_request");
					jsonRequest.put("code", param_message);
					asyncClient.post(mContext, url, jsonRequest.toString());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] errorResponse) {

		try {
			String resString = new String(errorResponse);
			Logger.log("Contact US - ", resString);
			Message msg = Message.obtain(null, requestCode);
			Bundle data = new Bundle();
			data.putBoolean("REQUEST_STATUS", true);
			data.putString("RESPONSE", resString);
			msg.setData(data);
			// With a null messenger the reply is dropped without error.
			if (mReplyMessenger != null) {
				mReplyMessenger.send(msg);
			}
		} catch (Exception e) {
			e.printStackTrace();
			ErrorReportTask reportTask = new ErrorReportTask(mContext, e,
					AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName());
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
							  Throwable e) {

		try {

			// A null body makes the String constructor throw, which ends in the catch with no
			// reply sent.
			String resString = new String(errorResponse);
			Logger.log("CountryHandler faileure - ", resString);
			Message msg = Message.obtain(null, requestCode);
			Bundle data = new Bundle();
			// The failure reply carries REQUEST_STATUS false and the server's answer as RESPONSE.
			data.putBoolean("REQUEST_STATUS", false);
			data.putString("RESPONSE", resString);
			msg.setData(data);
			if (mReplyMessenger != null) {
				mReplyMessenger.send(msg);
			}

		} catch (Exception exception) {
			exception.printStackTrace();
			ErrorReportTask reportTask = new ErrorReportTask(mContext, exception,
					AppGlobals.appDetails.getApp_id(), "", getClass().getSimpleName());
		}
	}

	
	
}
