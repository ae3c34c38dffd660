/*
 * Part of the Intercom stand-in (intercom-sdk-base): the client that Intercom.client() returns before
 * Intercom.initialize; it ignores every call. The app checks for it by its simple name.
 */
package io.intercom.android.sdk;

import io.intercom.android.sdk.identity.Registration;

class InvalidIntercom extends Intercom {
    InvalidIntercom() {
        super(null, null);
    }

    @Override
    public void registerIdentifiedUser(Registration registration) {
    }

    @Override
    public void registerUnidentifiedUser() {
    }

    @Override
    public void logout() {
    }

    @Override
    public void handlePushMessage() {
    }

    @Override
    public void setLauncherVisibility(Visibility visibility) {
    }

    @Override
    public void setBottomPadding(int bottomPadding) {
    }

    @Override
    public void setPushToken(String token) {
    }
}
