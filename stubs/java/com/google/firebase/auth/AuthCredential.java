/*
 * Stand-in for Firebase Auth's AuthCredential (firebase-auth, not served): the proof a sign-in
 * presents, named by its provider.
 */
package com.google.firebase.auth;

public abstract class AuthCredential {

}
