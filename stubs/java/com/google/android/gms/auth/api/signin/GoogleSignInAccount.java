/*
 * Stand-in for Google Sign-In's GoogleSignInAccount (play-services-auth). The account a sign-in hands
 * back is the one a test or run sets with setStandInAccount; none is set by default, and then a
 * sign-in ends as cancelled (GoogleSignInStatusCodes.SIGN_IN_CANCELLED), as when the user backs out.
 */
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

    private static volatile GoogleSignInAccount standInAccount;

    private final String id;
    private final String idToken;
    private final String email;
    private final String displayName;
    private final String givenName;
    private final String familyName;

    public GoogleSignInAccount(String id, String idToken, String email, String displayName, String givenName, String familyName) {
        this.id = id;
        this.idToken = idToken;
        this.email = email;
        this.displayName = displayName;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    /** Stand-in only: the account the next sign-in picks; null for none (sign-in is cancelled). */
    public static void setStandInAccount(GoogleSignInAccount account) {
        standInAccount = account;
    }

    /** Stand-in only: the account set with setStandInAccount, or null. */
    public static GoogleSignInAccount getStandInAccount() {
        return standInAccount;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /** The account as the sign-in hands it back: no ID token or e-mail unless the options asked for them. */
    GoogleSignInAccount forOptions(GoogleSignInOptions options) {
        if (options == null) return this;
        return new GoogleSignInAccount(id, options.isIdTokenRequested() ? idToken : null,
                options.isEmailRequested() ? email : null, displayName, givenName, familyName);
    }
}
