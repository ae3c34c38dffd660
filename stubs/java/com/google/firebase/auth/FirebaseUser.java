/*
 * Stand-in for Firebase Auth's FirebaseUser (firebase-auth, not served): the signed-in user's id,
 * name, e-mail and sign-in provider.
 */
package com.google.firebase.auth;

public class FirebaseUser {
    private final String uid;
    private final String displayName;
    private final String email;
    private final String providerId;

    public FirebaseUser(String uid, String displayName, String email, String providerId) {
        this.uid = uid;
        this.displayName = displayName;
        this.email = email;
        this.providerId = providerId;
    }

    public String getUid() {
        return uid;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getEmail() {
        return email;
    }

}
