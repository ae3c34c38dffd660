/*
 * Stand-in for Intercom's Intercom client (io.intercom.android:intercom-sdk-base; a vendor's chat
 * service, not run here). Until initialize is called, client() returns an InvalidIntercom, as the
 * real SDK does; the app checks for it by its simple name. The calls the app makes reach no chat
 * service, so they change nothing here.
 */
package io.intercom.android.sdk;

import android.app.Application;
import io.intercom.android.sdk.identity.Registration;

public class Intercom {

    public enum Visibility {
        VISIBLE,
        GONE
    }

    private static volatile Intercom client = new InvalidIntercom();

    Intercom() {
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom();
    }

    public static Intercom client() {
        return client;
    }

    public void registerIdentifiedUser(Registration registration) {
    }

    public void registerUnidentifiedUser() {
    }

    public void logout() {
    }

    /** Opens the conversation of the Intercom push the app was started from. */
    public void handlePushMessage() {
    }

    public void setLauncherVisibility(Visibility visibility) {
    }

    public void setBottomPadding(int bottomPadding) {
    }

    /** The push token IntercomPushClient hands over. */
    public void setPushToken(String token) {
    }
}
