/*
 * Stand-in for CleverTap's CTInboxListener (clevertap-android-sdk): told when the app inbox is ready
 * and when its messages change.
 */
package com.clevertap.android.sdk;

public interface CTInboxListener {
    void inboxDidInitialize();

    void inboxMessagesDidUpdate();
}
