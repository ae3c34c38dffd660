/*
 * Stand-in for the WebEngage SDK's DataHolder (com.webengage:android-sdk, not served; a vendor's
 * push service). Only the member the app's PushUtils calls, under its obfuscated name D(): the
 * WebEngage account's time-zone offset from GMT in seconds, which a test or run sets
 * (setAccountTimeZoneOffsetSeconds); 0 by default.
 */
package com.webengage.sdk.android.actions.database;

public class DataHolder {
    private static final DataHolder INSTANCE = new DataHolder();

    private volatile long accountTimeZoneOffsetSeconds;

    DataHolder() {
    }

    public static DataHolder get() {
        return INSTANCE;
    }

    /** The account's time-zone offset in seconds (e.g. 19800 for GMT+5:30). */
    public long D() {
        return accountTimeZoneOffsetSeconds;
    }

    /** Stand-in only: sets what D() returns. */
    public void setAccountTimeZoneOffsetSeconds(long seconds) {
        this.accountTimeZoneOffsetSeconds = seconds;
    }
}
