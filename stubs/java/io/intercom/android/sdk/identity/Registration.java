/*
 * Stand-in for Intercom's Registration (intercom-sdk-base): who an identified Intercom user is.
 */
package io.intercom.android.sdk.identity;

public class Registration {
    private String userId;
    private String email;

    Registration() {
    }

    public static Registration create() {
        return new Registration();
    }

    public Registration withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Registration withEmail(String email) {
        this.email = email;
        return this;
    }

    public String getUserId() {
        return userId;
    }

    public String getEmail() {
        return email;
    }
}
