/*
 * Stand-in for Firebase Auth's FirebaseAuth (firebase-auth, not served; a Google service, not run
 * here). signInWithCredential signs in as the user a test or run set with setStandInUser; with none
 * set, a Google credential whose ID token is the one of the Google Sign-In stand-in's account
 * (GoogleSignInAccount.setStandInAccount) signs in as that Google account; any other credential
 * fails with FirebaseAuthInvalidCredentialsException, as an unverifiable token does.
 */
package com.google.firebase.auth;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(FirebaseAuth auth);
    }

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static volatile FirebaseUser standInUser;

    private volatile FirebaseUser currentUser;

    FirebaseAuth() {
    }

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the user every credential signs in as; null (the default) for none. */
    public static void setStandInUser(FirebaseUser user) {
        standInUser = user;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user = userFor(credential);
        if (user == null) {
            return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_CREDENTIAL",
                    "The supplied auth credential is malformed or has expired."));
        }
        currentUser = user;
        final FirebaseUser signedIn = user;
        return Tasks.forResult(() -> signedIn);
    }

    public void signOut() {
        currentUser = null;
    }

    /** Nothing adds a listener here, so there is none to remove. */
    public void removeAuthStateListener(AuthStateListener listener) {
    }

    private static FirebaseUser userFor(AuthCredential credential) {
        if (credential == null) return null;
        if (standInUser != null) return standInUser;
        if (credential instanceof GoogleAuthCredential) {
            String idToken = ((GoogleAuthCredential) credential).getIdToken();
            GoogleSignInAccount account = GoogleSignInAccount.getStandInAccount();
            if (account != null && idToken != null && idToken.equals(account.getIdToken())) {
                return new FirebaseUser(account.getId(), account.getDisplayName(), account.getEmail(), GoogleAuthProvider.PROVIDER_ID);
            }
        }
        return null;
    }
}
