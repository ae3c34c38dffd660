/*
 * Stand-in for Google Play services' Auth entry point (play-services-auth): the Google Sign-In API
 * to add to a GoogleApiClient and the sign-in calls (see StandInGoogleSignInApi).
 */
package com.google.android.gms.auth.api;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.StandInGoogleSignInApi;
import com.google.android.gms.common.api.Api;

public final class Auth {
    public static final Api<GoogleSignInOptions> GOOGLE_SIGN_IN_API = new Api<>("Auth.GOOGLE_SIGN_IN_API");
    public static final GoogleSignInApi GoogleSignInApi = new StandInGoogleSignInApi();

    private Auth() {
    }
}
