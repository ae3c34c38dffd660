package privaza.android.baselib.network;

import org.apache.http.Header;

/**
 * Answer of an ApiClient request, delivered on the main thread: onSuccess for HTTP 2xx,
 * onFailure for any other status (with the body, if any) or when no answer came (status 0).
 */
public abstract class ResponseHandler {

    public abstract void onSuccess(int statusCode, Header[] headers, byte[] responseBody);

    public abstract void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error);
}
