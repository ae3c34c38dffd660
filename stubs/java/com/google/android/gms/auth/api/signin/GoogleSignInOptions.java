/*
 * Stand-in for Google Sign-In's GoogleSignInOptions (play-services-auth): what the app asks of the
 * sign-in (ID token for a server client id, e-mail).
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Api;

public class GoogleSignInOptions implements Api.ApiOptions.HasOptions {

    public static final GoogleSignInOptions DEFAULT_SIGN_IN = new GoogleSignInOptions(null, false, true);

    private final String serverClientId;
    private final boolean requestEmail;
    private final boolean requestId;

    GoogleSignInOptions(String serverClientId, boolean requestEmail, boolean requestId) {
        this.serverClientId = serverClientId;
        this.requestEmail = requestEmail;
        this.requestId = requestId;
    }

    public boolean isIdTokenRequested() {
        return serverClientId != null;
    }

    public boolean isEmailRequested() {
        return requestEmail;
    }

    public static final class Builder {
        private String serverClientId;
        private boolean requestEmail;
        private boolean requestId;

        public Builder() {
        }

        public Builder(GoogleSignInOptions options) {
            this.serverClientId = options.serverClientId;
            this.requestEmail = options.requestEmail;
            this.requestId = options.requestId;
        }

        /**
         * Accepts any value, null included, whereas the SDK rejects an empty id and a second,
         * different one; null here means no ID token is requested.
         */
        public Builder requestIdToken(String serverClientId) {
            this.serverClientId = serverClientId;
            return this;
        }

        public Builder requestEmail() {
            this.requestEmail = true;
            return this;
        }

        public Builder requestId() {
            this.requestId = true;
            return this;
        }

        public GoogleSignInOptions build() {
            return new GoogleSignInOptions(serverClientId, requestEmail, requestId);
        }
    }
}
