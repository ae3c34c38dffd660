/*
 * Stand-in for Intercom's Intercom client (io.intercom.android:intercom-sdk-base; a vendor's chat
 * service, not run here). Until initialize is called, client() returns an InvalidIntercom that
 * ignores every call, as the real SDK does; after it, the client keeps what the app sets (the
 * registered user, launcher visibility, bottom padding, push token) for tests to read back.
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

    private final String apiKey;
    private final String appId;
    private volatile Registration registration;
    private volatile boolean unidentifiedUser;
    private volatile Visibility launcherVisibility = Visibility.GONE;
    private volatile int bottomPadding;
    private volatile String pushToken;
    private volatile int pushMessagesHandled;

    Intercom(String apiKey, String appId) {
        this.apiKey = apiKey;
        this.appId = appId;
    }

    public static synchronized void initialize(Application application, String apiKey, String appId) {
        client = new Intercom(apiKey, appId);
    }

    public static Intercom client() {
        return client;
    }

    /** Stand-in only: back to the uninitialised InvalidIntercom (for tests). */
    public static synchronized void resetForStandIn() {
        client = new InvalidIntercom();
    }

    public void registerIdentifiedUser(Registration registration) {
        this.registration = registration;
        this.unidentifiedUser = false;
    }

    public void registerUnidentifiedUser() {
        this.registration = null;
        this.unidentifiedUser = true;
    }

    public void logout() {
        this.registration = null;
        this.unidentifiedUser = false;
        this.launcherVisibility = Visibility.GONE;
    }

    /** Opens the conversation of the Intercom push the app was started from; the stand-in counts calls. */
    public void handlePushMessage() {
        pushMessagesHandled++;
    }

    public void setLauncherVisibility(Visibility visibility) {
        this.launcherVisibility = visibility;
    }

    public void setBottomPadding(int bottomPadding) {
        this.bottomPadding = bottomPadding;
    }

    /** Stand-in only: the push token IntercomPushClient hands over. */
    public void setPushToken(String token) {
        this.pushToken = token;
    }

    // Read-back for tests (stand-in only).

    public String getAppId() {
        return appId;
    }

    public Registration getRegistration() {
        return registration;
    }

    public boolean isUnidentifiedUser() {
        return unidentifiedUser;
    }

    public Visibility getLauncherVisibility() {
        return launcherVisibility;
    }

    public int getBottomPadding() {
        return bottomPadding;
    }

    public String getPushToken() {
        return pushToken;
    }

    public int getPushMessagesHandled() {
        return pushMessagesHandled;
    }
}
