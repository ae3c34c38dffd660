/*
 * Stand-in for Intercom's IntercomPushClient (intercom-sdk-base): hands the device's push token to
 * the Intercom client (kept there; nothing is sent).
 */
package io.intercom.android.sdk.push;

import android.app.Application;
import io.intercom.android.sdk.Intercom;

public class IntercomPushClient {

    public void sendTokenToIntercom(Application application, String token) {
        Intercom.client().setPushToken(token);
    }
}
