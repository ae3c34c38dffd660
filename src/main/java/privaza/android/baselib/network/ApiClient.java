/*
 * Sends HTTP requests on a thread pool shared by all instances and hands each result to one
 * ResponseHandler on the main thread. request copies the current headers, opens an
 * HttpURLConnection, writes an optional UTF-8 body, reads the status and body, and turns the
 * response headers into Apache Header objects. deliverSuccess and deliverFailure post the callback
 * to the main looper: 2xx answers go to onSuccess, everything else, including thrown exceptions,
 * to onFailure.
 */
package privaza.android.baselib.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * HTTP client for the maker's server. Each request runs on a background thread with
 * HttpURLConnection and its answer goes to the ResponseHandler on the main looper. Headers added
 * with addHeader are sent with every request of this client.
 */
public class ApiClient {

    /**
     * 30000 ms applies separately to connecting and to reading, so each may wait up to 30 seconds
     * before its exception reaches onFailure with status 0.
     */
    private static final int TIMEOUT_MS = 30000;
    /**
     * Static, so every ApiClient shares it; the cached pool starts a thread when none is idle, so
     * requests can run at once and finish in any order.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final ResponseHandler handler;
    /**
     * Keeps insertion order, so headers are set in the order added; adding the same name again
     * replaces its value.
     */
    private final Map<String, String> headers = new LinkedHashMap<>();
    /**
     * Posting through this makes every callback run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public ApiClient(ResponseHandler handler) {
        this.handler = handler;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    /**
     * Sends no body, so no Content-Type is set.
     */
    public void get(String url) {
        request("GET", url, null, null);
    }

    /** POSTs body as JSON. */
    public void post(Context context, String url, String body) {
        request("POST", url, body, "application/json");
    }

    /**
     * With a null contentType the body is sent without a Content-Type header.
     */
    public void post(Context context, String url, String body, String contentType) {
        request("POST", url, body, contentType);
    }

    /** PUTs body as JSON. */
    public void put(Context context, String url, String body) {
        request("PUT", url, body, "application/json");
    }

    public void put(Context context, String url, String body, String contentType) {
        request("PUT", url, body, contentType);
    }

    private void request(final String method, final String url, final String body, final String contentType) {
        // Copies the headers now, so addHeader calls made after this do not change a request
        // already queued.
        final Map<String, String> sent = new LinkedHashMap<>(headers);
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setRequestMethod(method);
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    for (Map.Entry<String, String> header : sent.entrySet()) {
                        // Headers with null values are skipped instead of being sent.
                        if (header.getValue() != null) {
                            connection.setRequestProperty(header.getKey(), header.getValue());
                        }
                    }
                    if (body != null) {
                        connection.setDoOutput(true);
                        if (contentType != null) {
                            // The charset matches the UTF-8 bytes written below, e.g.
                            // "application/json" becomes "application/json; charset=utf-8".
                            connection.setRequestProperty("Content-Type", contentType + "; charset=utf-8");
                        }
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    // Sends the request if not yet sent and waits for the status line.
                    final int status = connection.getResponseCode();
                    // From 400 up the body is in the error stream, which can be null; readAll then
                    // gives an empty array.
                    InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    final byte[] data = readAll(in);
                    final Header[] responseHeaders = headersOf(connection);
                    // Only 2xx is success; e.g. 404 goes to onFailure with status 404, the
                    // headers, the error body and an IOException "HTTP 404".
                    if (status >= 200 && status < 300) {
                        deliverSuccess(status, responseHeaders, data);
                    } else {
                        deliverFailure(status, responseHeaders, data, new IOException("HTTP " + status));
                    }
                } catch (Exception e) {
                    // Any exception, including timeouts and failures while reading the body,
                    // reports status 0, an empty header array and null data.
                    deliverFailure(0, new Header[0], null, e);
                } finally {
                    if (connection != null) {
                        // Runs on success and on failure so each connection is released.
                        connection.disconnect();
                    }
                }
            }
        });
    }

    private void deliverSuccess(final int status, final Header[] responseHeaders, final byte[] data) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // With a null handler the result is dropped, though the request itself still ran.
                if (handler != null) {
                    handler.onSuccess(status, responseHeaders, data);
                }
            }
        });
    }

    private void deliverFailure(final int status, final Header[] responseHeaders, final byte[] data, final Throwable error) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.onFailure(status, responseHeaders, data, error);
                }
            }
        });
    }

    /**
     * Reads to the end in 8 KB chunks and closes the stream; a null stream gives an empty array
     * instead of an exception.
     */
    static byte[] readAll(InputStream in) throws IOException {
        if (in == null) {
            return new byte[0];
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static Header[] headersOf(HttpURLConnection connection) {
        List<Header> list = new ArrayList<>();
        for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
            // HttpURLConnection lists the status line under a null key; skipping it leaves only
            // real header names.
            if (entry.getKey() == null) {
                continue;
            }
            // Each value becomes its own Header, so a header sent twice, such as Set-Cookie, gives
            // two entries with the same name.
            for (String value : entry.getValue()) {
                list.add(new BasicHeader(entry.getKey(), value));
            }
        }
        return list.toArray(new Header[0]);
    }
}
