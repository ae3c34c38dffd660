package ecommerce.plobalapps.shopify.network;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import privaza.android.baselib.utils.AppDetails;
import privaza.android.baselib.utils.PrefsHelper;

/**
 * A blocking call to the maker's server (base URL from PrefsHelper), with the app's App-Id and
 * Api-Key headers. For use off the main thread (the SDK's Rx sources run it on Schedulers.io()).
 */
public final class ServerCall {

    private static final int TIMEOUT_MS = 30000;

    private ServerCall() {
    }

    /** The URL of a path on the maker's server, with the params as query; null without a base URL. */
    public static String url(Context context, String path, JSONObject params) {
        String base = PrefsHelper.getInstance(context).getBaseUrl(context);
        if (TextUtils.isEmpty(base)) return null;
        StringBuilder url = new StringBuilder(base).append(path);
        if (params != null) {
            boolean first = !path.contains("?");
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                url.append(first ? '?' : '&').append(encode(key)).append('=').append(encode(params.optString(key)));
                first = false;
            }
        }
        return url.toString();
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }

    /** GETs the path; the answer's text. Throws on a status outside 200..299 or no base URL. */
    public static String get(Context context, String path, JSONObject params) throws IOException {
        return send(context, "GET", url(context, path, params), null);
    }

    /** POSTs the JSON body to the path; the answer's text. */
    public static String post(Context context, String path, JSONObject body) throws IOException {
        return send(context, "POST", url(context, path, null), body == null ? "{}" : body.toString());
    }

    /** Sends to a full URL (a third-party endpoint); headers of the maker's server are sent as well. */
    public static String send(Context context, String method, String url, String body) throws IOException {
        if (url == null) throw new IOException("no server base URL");
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json");
            AppDetails details = AppDetails.getInstance();
            if (!TextUtils.isEmpty(details.getApp_id())) connection.setRequestProperty("App-Id", details.getApp_id());
            if (!TextUtils.isEmpty(details.getApp_key())) connection.setRequestProperty("Api-Key", details.getApp_key());
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = in == null ? "" : readAll(in);
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " " + url);
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = input.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
