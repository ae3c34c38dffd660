/*
 * Stand-in for the Facebook SDK's GraphRequest (facebook-core; Facebook's Graph API is not called).
 * A "me" request is answered, on the main thread, from the user a test or run set with
 * LoginManager.setStandInUser, for the fields asked in the "fields" parameter (e-mail only when the
 * token was granted "email"); without a current, matching token it gets the OAuth error the Graph API
 * gives, and a null JSON object.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import com.facebook.login.LoginManager;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
        if (parameters != null) this.parameters = new Bundle(parameters);
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, "me", null, response -> {
            if (callback != null) callback.onCompleted(response.getJSONObject(), response);
        });
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters == null ? new Bundle() : parameters;
    }

    /** Runs the request and hands the response to the callback on the main thread. */
    public void executeAsync() {
        final GraphResponse response = executeAndWait();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) callback.onCompleted(response);
        });
    }

    public GraphResponse executeAndWait() {
        if (accessToken == null) {
            return error(2500, "An active access token must be used to query information about the current user.");
        }
        AccessToken current = AccessToken.getCurrentAccessToken();
        JSONObject user = LoginManager.getStandInUser();
        if (current == null || !current.getToken().equals(accessToken.getToken())
                || user == null || !accessToken.getUserId().equals(user.optString("id"))) {
            return error(190, "Error validating access token: the session is invalid.");
        }
        if (!"me".equals(graphPath)) {
            return error(100, "Unsupported get request.");
        }
        String fields = parameters.getString("fields");
        if (fields == null || fields.trim().isEmpty()) fields = "id,name";
        JSONObject answer = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (name.isEmpty() || !user.has(name)) continue;
                if ("email".equals(name) && !accessToken.getPermissions().contains("email")) continue;
                answer.put(name, user.get(name));
            }
        } catch (JSONException e) {
            return error(1, e.getMessage());
        }
        return new GraphResponse(this, answer, null);
    }

    private GraphResponse error(int code, String message) {
        return new GraphResponse(this, null, new FacebookRequestError(code, "OAuthException", message));
    }
}
