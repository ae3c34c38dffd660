/*
 * Stand-in for Google Play services' GoogleApiAvailability (play-services-base, not on the class path).
 * It reports the status a test or run sets with setStandInStatus; by default Play services count as
 * available (ConnectionResult.SUCCESS).
 */
package com.google.android.gms.common;

import android.content.Context;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();
    private static volatile int standInStatus = ConnectionResult.SUCCESS;

    GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the status every later check reports (a ConnectionResult code). */
    public static void setStandInStatus(int status) {
        standInStatus = status;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        return standInStatus;
    }
}
