/*
 * Stand-in for the Facebook SDK's LoginManager (facebook-login; Facebook's login screen is not run).
 * The login contract answers at once, without starting an activity: with a user set by a test or
 * run (setStandInUser) the login succeeds with a token for that user and the permissions asked,
 * and sets the current AccessToken and Profile; with none set (the default) it ends as the SDK
 * reports a cancelled login: RESULT_CANCELED with a CANCEL LoginClient.Result and no token.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import androidx.activity.result.contract.ActivityResultContract;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import java.util.Collection;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginManager {
    /** Extra of the login result Intent that holds the LoginClient.Result. */
    public static final String RESULT_KEY = "com.facebook.LoginFragment:Result";
    static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";

    private static final LoginManager INSTANCE = new LoginManager();
    private static volatile JSONObject standInUser;

    LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Stand-in only: the Facebook user the next login signs in as, with the Graph API fields
     * id, first_name, last_name, name and email; a null userId clears it (logins are cancelled).
     */
    public static void setStandInUser(String userId, String firstName, String lastName, String email) {
        if (userId == null) {
            standInUser = null;
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("id", userId);
            if (firstName != null) user.put("first_name", firstName);
            if (lastName != null) user.put("last_name", lastName);
            String name = ((firstName == null ? "" : firstName) + " " + (lastName == null ? "" : lastName)).trim();
            user.put("name", name);
            if (email != null) user.put("email", email);
            standInUser = user;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Stand-in only: the user set with setStandInUser (a copy), or null. */
    public static JSONObject getStandInUser() {
        JSONObject user = standInUser;
        if (user == null) return null;
        try {
            return new JSONObject(user.toString());
        } catch (JSONException e) {
            return null;
        }
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
    }

    public ActivityResultContract<Collection<String>, CallbackManager.ActivityResultParameters> createLogInActivityResultContract(
            CallbackManager callbackManager, String loggerID) {
        return new FacebookLoginActivityResultContract(callbackManager);
    }

    /** Performs the login for the given permissions and returns the result Intent's LoginClient.Result. */
    LoginClient.Result logIn(Collection<String> permissions) {
        JSONObject user = standInUser;
        if (user == null) {
            return LoginClient.Result.createCancelResult("User canceled log in.");
        }
        String userId = user.optString("id");
        AccessToken token = new AccessToken("stand-in-fb-token-" + userId, FacebookSdk.getApplicationId(), userId, permissions);
        AccessToken.setCurrentAccessToken(token);
        Profile.setCurrentProfile(new Profile(userId, user.optString("first_name", null), null,
                user.optString("last_name", null), user.optString("name", null), null));
        return LoginClient.Result.createTokenResult(token);
    }

    public class FacebookLoginActivityResultContract
            extends ActivityResultContract<Collection<String>, CallbackManager.ActivityResultParameters> {
        private final CallbackManager callbackManager;

        FacebookLoginActivityResultContract(CallbackManager callbackManager) {
            this.callbackManager = callbackManager;
        }

        private int requestCode() {
            return FacebookSdk.getCallbackRequestCodeOffset();
        }

        @Override
        public Intent createIntent(Context context, Collection<String> permissions) {
            return new Intent(ACTION_LOGIN).setPackage(context.getPackageName());
        }

        @Override
        public SynchronousResult<CallbackManager.ActivityResultParameters> getSynchronousResult(Context context, Collection<String> permissions) {
            LoginClient.Result result = logIn(permissions);
            Intent data = new Intent().putExtra(RESULT_KEY, result);
            int resultCode = result.code == LoginClient.Result.Code.SUCCESS ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
            if (callbackManager != null) callbackManager.onActivityResult(requestCode(), resultCode, data);
            return new SynchronousResult<>(new CallbackManager.ActivityResultParameters(requestCode(), resultCode, data));
        }

        @Override
        public CallbackManager.ActivityResultParameters parseResult(int resultCode, Intent intent) {
            if (callbackManager != null) callbackManager.onActivityResult(requestCode(), resultCode, intent);
            return new CallbackManager.ActivityResultParameters(requestCode(), resultCode, intent);
        }
    }
}
