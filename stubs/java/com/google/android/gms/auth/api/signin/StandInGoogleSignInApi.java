/*
 * Part of the Google Sign-In stand-in (play-services-auth): the implementation behind
 * Auth.GoogleSignInApi. The sign-in intent names the Google sign-in action; the result read back from
 * it is the account set with GoogleSignInAccount.setStandInAccount (shaped by the options the client
 * was built with), or, with none set, a cancelled sign-in (status SIGN_IN_CANCELLED), as the real SDK
 * reports a user backing out. A result Intent whose result code says cancelled (data == null) also
 * ends as cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public final class StandInGoogleSignInApi implements GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";

    private volatile GoogleSignInOptions lastOptions;
    private volatile GoogleSignInAccount signedIn;

    @Override
    public Intent getSignInIntent(GoogleApiClient client) {
        lastOptions = client == null ? null : client.getApiOptions(Auth.GOOGLE_SIGN_IN_API);
        Intent intent = new Intent(ACTION_SIGN_IN);
        if (client != null && client.getContext() != null) {
            intent.setPackage(client.getContext().getPackageName());
        }
        return intent;
    }

    @Override
    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = GoogleSignInAccount.getStandInAccount();
        if (data == null || account == null) {
            return new GoogleSignInResult(null, new Status(GoogleSignInStatusCodes.SIGN_IN_CANCELLED, "Sign in cancelled"));
        }
        GoogleSignInAccount shaped = account.forOptions(lastOptions);
        signedIn = shaped;
        return new GoogleSignInResult(shaped, Status.RESULT_SUCCESS);
    }

    @Override
    public PendingResult<Status> signOut(GoogleApiClient client) {
        signedIn = null;
        return PendingResult.immediate(Status.RESULT_SUCCESS);
    }

}
