package privaza.android.baselib.network;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import privaza.android.baselib.model.ResponseModel;

/**
 * Blocking HTTP requests to the maker's server, for code that already runs on a background
 * thread (AsyncTask, workers). ApiClient is the asynchronous form.
 */
public class ApiConnection {

    private static final int TIMEOUT_MS = 30000;
    private static ApiConnection instance;

    private ApiConnection() {
    }

    public static synchronized ApiConnection getInstance(Context context) {
        if (instance == null) {
            instance = new ApiConnection();
        }
        return instance;
    }

    /**
     * Sends one request and returns its status and body (status 0 and the error's message when
     * no answer came).
     *
     * @param url         address
     * @param contentType type of body, e.g. "application/x-www-form-urlencoded"
     * @param method      GET, POST, PUT or DELETE
     * @param token       access token sent as "Authorization: Bearer ..."; empty for none
     * @param body        request body; empty or null for none
     * @param headers     further headers
     */
    public ResponseModel request(String url, String contentType, String method, String token, String body,
                                 ContentValues headers) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method == null ? "GET" : method.toUpperCase());
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (headers != null) {
                for (String name : headers.keySet()) {
                    Object value = headers.get(name);
                    if (value != null) {
                        connection.setRequestProperty(name, String.valueOf(value));
                    }
                }
            }
            if (!TextUtils.isEmpty(token)) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (!TextUtils.isEmpty(body)) {
                connection.setDoOutput(true);
                if (!TextUtils.isEmpty(contentType)) {
                    connection.setRequestProperty("Content-Type", contentType);
                }
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes(StandardCharsets.UTF_8));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = new String(ApiClient.readAll(in), StandardCharsets.UTF_8);
            ResponseModel response = new ResponseModel(status, text);
            response.setResponseCodeString(String.valueOf(status));
            return response;
        } catch (Exception e) {
            ResponseModel response = new ResponseModel(0, String.valueOf(e.getMessage()));
            response.setResponseCodeString("0");
            return response;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
