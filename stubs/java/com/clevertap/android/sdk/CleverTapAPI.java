/*
 * Stand-in for CleverTap's CleverTapAPI (clevertap-android-sdk; a vendor's push/analytics service,
 * not run here). One instance for the app. Profile pushes are kept (getProperty reads them back).
 * The app inbox holds the messages a test or run sets (setStandInInboxMessages /
 * addStandInInboxMessage), none by default; initializeInbox tells the inbox listener
 * inboxDidInitialize, and each later change of the messages inboxMessagesDidUpdate, on the main
 * thread.
 */
package com.clevertap.android.sdk;

import android.content.Context;
import com.clevertap.android.sdk.inbox.CTInboxMessage;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CleverTapAPI {
    private static final CleverTapAPI INSTANCE = new CleverTapAPI();

    private final Map<String, Object> profile = new LinkedHashMap<>();
    private final List<CTInboxMessage> inbox = new ArrayList<>();
    private volatile CTInboxListener inboxListener;
    private volatile boolean inboxInitialized;

    CleverTapAPI() {
    }

    public static CleverTapAPI getDefaultInstance(Context context) {
        return INSTANCE;
    }

    public void setCTNotificationInboxListener(CTInboxListener listener) {
        this.inboxListener = listener;
    }

    public void initializeInbox() {
        inboxInitialized = true;
        final CTInboxListener listener = inboxListener;
        if (listener != null) Utils.runOnUiThread(listener::inboxDidInitialize);
    }

    public void pushProfile(Map<String, Object> profileUpdate) {
        if (profileUpdate == null) return;
        synchronized (profile) {
            profile.putAll(profileUpdate);
        }
    }

    public Object getProperty(String name) {
        synchronized (profile) {
            return profile.get(name);
        }
    }

    public ArrayList<CTInboxMessage> getAllInboxMessages() {
        synchronized (inbox) {
            return new ArrayList<>(inbox);
        }
    }

    public ArrayList<CTInboxMessage> getUnreadInboxMessages() {
        ArrayList<CTInboxMessage> unread = new ArrayList<>();
        for (CTInboxMessage message : getAllInboxMessages()) {
            if (!message.isRead()) unread.add(message);
        }
        return unread;
    }

    public int getInboxMessageCount() {
        return getAllInboxMessages().size();
    }

    public int getInboxMessageUnreadCount() {
        return getUnreadInboxMessages().size();
    }

    public CTInboxMessage getInboxMessageForId(String messageId) {
        for (CTInboxMessage message : getAllInboxMessages()) {
            if (messageId != null && messageId.equals(message.getMessageId())) return message;
        }
        return null;
    }

    public void markReadInboxMessage(CTInboxMessage message) {
        if (message == null || message.isRead()) return;
        message.setRead(true);
        messagesChanged();
    }

    public void markReadInboxMessage(String messageId) {
        markReadInboxMessage(getInboxMessageForId(messageId));
    }

    /** Stand-in only: replaces the inbox with these messages. */
    public void setStandInInboxMessages(Collection<CTInboxMessage> messages) {
        synchronized (inbox) {
            inbox.clear();
            if (messages != null) inbox.addAll(messages);
        }
        messagesChanged();
    }

    /** Stand-in only: adds one message to the inbox, as a push would. */
    public void addStandInInboxMessage(CTInboxMessage message) {
        if (message == null) return;
        synchronized (inbox) {
            inbox.add(message);
        }
        messagesChanged();
    }

    private void messagesChanged() {
        final CTInboxListener listener = inboxListener;
        if (inboxInitialized && listener != null) Utils.runOnUiThread(listener::inboxMessagesDidUpdate);
    }
}
