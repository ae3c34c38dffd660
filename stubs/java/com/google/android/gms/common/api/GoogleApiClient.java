/*
 * Stand-in for Google Play services' GoogleApiClient (play-services-base). It keeps the APIs added to
 * it with their options and counts as connected once built with enableAutoManage, unless the
 * GoogleApiAvailability stand-in reports Play services as unavailable: then the connection-failed
 * listener hears that status, as the real client reports it.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.fragment.app.FragmentActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import java.util.LinkedHashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final Context context;
    private final Map<Api<?>, Api.ApiOptions> apis;
    private final OnConnectionFailedListener failedListener;
    private boolean connected;

    GoogleApiClient(Context context, Map<Api<?>, Api.ApiOptions> apis, OnConnectionFailedListener failedListener) {
        this.context = context;
        this.apis = apis;
        this.failedListener = failedListener;
    }

    public Context getContext() {
        return context;
    }

    /** The options given with addApi for this API, or null when it was not added. */
    @SuppressWarnings("unchecked")
    public <O extends Api.ApiOptions> O getApiOptions(Api<O> api) {
        return (O) apis.get(api);
    }

    public void connect() {
        final int status = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        if (status == ConnectionResult.SUCCESS) {
            connected = true;
            return;
        }
        connected = false;
        if (failedListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> failedListener.onConnectionFailed(new ConnectionResult(status)));
        }
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public static final class Builder {
        private final Context context;
        private final Map<Api<?>, Api.ApiOptions> apis = new LinkedHashMap<>();
        private OnConnectionFailedListener failedListener;
        private boolean autoManage;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableAutoManage(FragmentActivity activity, OnConnectionFailedListener listener) {
            this.autoManage = true;
            this.failedListener = listener;
            return this;
        }

        public <O extends Api.ApiOptions.HasOptions> Builder addApi(Api<O> api, O options) {
            apis.put(api, options);
            return this;
        }

        public GoogleApiClient build() {
            GoogleApiClient client = new GoogleApiClient(context, new LinkedHashMap<>(apis), failedListener);
            if (autoManage) client.connect();
            return client;
        }
    }
}
