/*
 * Stand-in for Firebase Auth's GoogleAuthCredential (firebase-auth, not served): a Google ID token
 * and/or access token, made by GoogleAuthProvider.getCredential.
 */
package com.google.firebase.auth;

public class GoogleAuthCredential extends AuthCredential {
    private final String idToken;
    private final String accessToken;

    GoogleAuthCredential(String idToken, String accessToken) {
        this.idToken = idToken;
        this.accessToken = accessToken;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

}
