/*
 * Stand-in for Firebase Auth's AuthResult (firebase-auth, not served): what a successful sign-in
 * hands back.
 */
package com.google.firebase.auth;

public interface AuthResult {
    FirebaseUser getUser();
}
