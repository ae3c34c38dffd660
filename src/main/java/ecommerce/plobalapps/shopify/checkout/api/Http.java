package ecommerce.plobalapps.shopify.checkout.api;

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

import privaza.android.baselib.utils.AppConfig;
import privaza.android.baselib.utils.PrefsHelper;

/**
 * Blocking HTTP calls of the SDK's requests, run by their Rx sources on Schedulers.io(). A body is
 * sent as JSON; an answer outside 2xx throws an IOException with the status and the answer text.
 */
public final class Http {

    private static final int TIMEOUT_MS = 30000;

    private Http() {
    }

    /** POSTs body (may be null for an empty object) as JSON with the given headers (may be null). */
    public static String post(String url, JSONObject body, JSONObject headers) throws IOException {
        return send("POST", url, body == null ? "{}" : body.toString(), headers);
    }

    public static String get(String url, JSONObject headers) throws IOException {
        return send("GET", url, null, headers);
    }

    public static JSONObject postJson(String url, JSONObject body, JSONObject headers) throws Exception {
        return toJson(post(url, body, headers));
    }

    public static JSONObject getJson(String url, JSONObject headers) throws Exception {
        return toJson(get(url, headers));
    }

    private static JSONObject toJson(String text) throws Exception {
        return TextUtils.isEmpty(text) ? new JSONObject() : new JSONObject(text);
    }

    /**
     * The maker's server URL for a path ("app/..."): base URL from the settings, joined with path.
     * A path that already is a full URL is returned as is.
     */
    public static String serverUrl(Context context, String path) {
        if (path != null && (path.startsWith("http://") || path.startsWith("https://"))) {
            return path;
        }
        String base = PrefsHelper.getInstance(context).getBaseUrl(context);
        if (TextUtils.isEmpty(base)) {
            throw new IllegalStateException("no server base URL set");
        }
        if (path == null) {
            return base;
        }
        return base + (path.startsWith("/") ? path.substring(1) : path);
    }

    /** The app's id and key headers the maker's server expects, plus any extra ones. */
    public static JSONObject appHeaders() {
        JSONObject headers = new JSONObject();
        try {
            if (AppConfig.config != null) {
                headers.put("App-Id", nz(AppConfig.config.getApp_id()));
                headers.put("App-Key", nz(AppConfig.config.getApp_key()));
            }
            headers.put("Version-No", "118");
        } catch (Exception ignored) {
        }
        return headers;
    }

    /** Appends name=value (URL-encoded) to url; a null or empty value is left out. */
    public static String param(String url, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return url;
        }
        try {
            return url + (url.contains("?") ? "&" : "?") + name + "=" + URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return url;
        }
    }

    private static String nz(String s) {
        return s == null ? "" : s;
    }

    private static String send(String method, String url, String body, JSONObject headers) throws IOException {
        if (TextUtils.isEmpty(url)) {
            throw new IOException("no URL");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestProperty("Accept", "application/json, text/html, */*");
            if (headers != null) {
                Iterator<String> keys = headers.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    connection.setRequestProperty(key, headers.optString(key));
                }
            }
            if (body != null) {
                byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String text = readAll(in);
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + (text.isEmpty() ? "" : ": " + text));
            }
            return text;
        } finally {
            connection.disconnect();
        }
    }

    private static String readAll(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
