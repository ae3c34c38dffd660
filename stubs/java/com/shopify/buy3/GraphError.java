// Stand-in for com.shopify.buy3.GraphError of Shopify's Mobile Buy SDK (buy3), which no registry
// serves: the error a GraphClient call ends with. HttpError carries the HTTP status of a non-2xx
// answer; NetworkError an I/O failure; ParseError an answer that is not the expected JSON;
// OperationError the "errors" list of a GraphQL answer without data.
package com.shopify.buy3;

import org.json.JSONArray;

public class GraphError extends Exception {

    public GraphError(String message) {
        super(message);
    }

    public GraphError(String message, Throwable cause) {
        super(message, cause);
    }

    /** The server answered with a status outside 200..299. */
    public static class HttpError extends GraphError {
        private final int statusCode;

        public HttpError(int statusCode, String message) {
            super(message == null || message.isEmpty() ? "HTTP " + statusCode : message);
            this.statusCode = statusCode;
        }

        public int getStatusCode() {
            return statusCode;
        }
    }

    /** The request could not be sent or its answer could not be read. */
    public static class NetworkError extends GraphError {
        public NetworkError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The answer was not a JSON object with "data" or "errors". */
    public static class ParseError extends GraphError {
        public ParseError(String message, Throwable cause) {
            super(message, cause);
        }
    }

    /** The answer held GraphQL "errors" (the messages joined) and no usable "data". */
    public static class OperationError extends GraphError {
        private final JSONArray errors;

        public OperationError(String message, JSONArray errors) {
            super(message);
            this.errors = errors;
        }

    }
}
