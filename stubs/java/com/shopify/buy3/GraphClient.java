// Stand-in for com.shopify.buy3.GraphClient of Shopify's Mobile Buy SDK (buy3), which no registry
// serves. Instead of buy3's generated query builders it posts a GraphQL document with its variables
// as JSON ({"query": ..., "variables": {...}}) over HttpURLConnection to the store's Storefront
// endpoint <scheme>://<shop domain>/api/<version>/graphql.json with the
// X-Shopify-Storefront-Access-Token header, and hands back the answer's "data" object or throws a
// GraphError. The shop domain may carry its scheme ("http://127.0.0.1:8080" for a local stand-in);
// without one, https is used.
package com.shopify.buy3;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class GraphClient {

    public static final String DEFAULT_API_VERSION = "2024-04";

    private final String shopDomain;
    private final String accessToken;
    private final String apiVersion;
    private final boolean useCaches;
    private final int timeoutMillis;

    private GraphClient(Builder builder) {
        this.shopDomain = builder.shopDomain;
        this.accessToken = builder.accessToken;
        this.apiVersion = builder.apiVersion;
        this.useCaches = builder.useCaches;
        this.timeoutMillis = builder.timeoutMillis;
    }

    public static Builder builder(Context context) {
        return new Builder();
    }

    public String getShopDomain() {
        return shopDomain;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getApiVersion() {
        return apiVersion;
    }

    /** The Storefront endpoint, e.g. https://shop.example.com/api/2024-04/graphql.json. */
    public String getEndpoint() {
        String base = shopDomain;
        if (!base.startsWith("http://") && !base.startsWith("https://")) {
            base = "https://" + base;
        }
        while (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/api/" + apiVersion + "/graphql.json";
    }

    /** Sends a query; see {@link #execute(String, JSONObject)}. */
    public JSONObject queryGraph(String query, JSONObject variables) throws GraphError {
        return execute(query, variables);
    }

    /** Sends a mutation; see {@link #execute(String, JSONObject)}. */
    public JSONObject mutateGraph(String mutation, JSONObject variables) throws GraphError {
        return execute(mutation, variables);
    }

    /**
     * Posts the document and its variables (null for none) and blocks until the answer is read.
     * Returns the answer's "data" object. A non-2xx status throws HttpError, an I/O failure
     * NetworkError, an answer that is not JSON ParseError, and an answer whose "errors" list is
     * not empty while "data" is missing or null OperationError.
     */
    public JSONObject execute(String query, JSONObject variables) throws GraphError {
        byte[] body;
        try {
            JSONObject request = new JSONObject();
            request.put("query", query);
            request.put("variables", variables == null ? new JSONObject() : variables);
            body = request.toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new GraphError("cannot build request: " + e.getMessage(), e);
        }

        HttpURLConnection connection = null;
        int status;
        String text;
        try {
            connection = (HttpURLConnection) new URL(getEndpoint()).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setUseCaches(useCaches);
            connection.setConnectTimeout(timeoutMillis);
            connection.setReadTimeout(timeoutMillis);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            if (accessToken != null) {
                connection.setRequestProperty("X-Shopify-Storefront-Access-Token", accessToken);
            }
            if (!useCaches) {
                connection.setRequestProperty("Cache-Control", "no-cache");
            }
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            text = in == null ? "" : readAll(in);
        } catch (IOException e) {
            throw new GraphError.NetworkError(e.getMessage() == null ? e.toString() : e.getMessage(), e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        if (status < 200 || status > 299) {
            throw new GraphError.HttpError(status, "HTTP " + status + (text.isEmpty() ? "" : ": " + text));
        }

        JSONObject answer;
        try {
            answer = new JSONObject(text);
        } catch (JSONException e) {
            throw new GraphError.ParseError("invalid JSON answer: " + e.getMessage(), e);
        }
        JSONArray errors = answer.optJSONArray("errors");
        JSONObject data = answer.optJSONObject("data");
        if (data == null) {
            if (errors != null && errors.length() > 0) {
                throw new GraphError.OperationError(joinMessages(errors), errors);
            }
            throw new GraphError.ParseError("answer holds no data", null);
        }
        return data;
    }

    private static String joinMessages(JSONArray errors) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < errors.length(); i++) {
            JSONObject error = errors.optJSONObject(i);
            String message = error == null ? errors.optString(i) : error.optString("message");
            if (sb.length() > 0) sb.append("; ");
            sb.append(message);
        }
        return sb.toString();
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

    public static final class Builder {
        private String shopDomain;
        private String accessToken;
        private String apiVersion = DEFAULT_API_VERSION;
        private boolean useCaches = true;
        private int timeoutMillis = 30000;

        public Builder shopDomain(String shopDomain) {
            this.shopDomain = shopDomain;
            return this;
        }

        public Builder accessToken(String accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public Builder apiVersion(String apiVersion) {
            this.apiVersion = apiVersion;
            return this;
        }

        /** false: every request asks the server for a fresh answer (no HTTP cache). */
        public Builder useCaches(boolean useCaches) {
            this.useCaches = useCaches;
            return this;
        }

        public Builder timeoutMillis(int timeoutMillis) {
            this.timeoutMillis = timeoutMillis;
            return this;
        }

        public GraphClient build() {
            if (shopDomain == null || shopDomain.trim().isEmpty()) {
                throw new IllegalStateException("shopDomain == null");
            }
            shopDomain = shopDomain.trim();
            return new GraphClient(this);
        }
    }
}
