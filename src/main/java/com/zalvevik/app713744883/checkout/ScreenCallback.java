package com.zalvevik.app713744883.checkout;

/** A screen that can redraw itself when the app's settings or account change. */
public interface ScreenCallback {
    void onScreenRefresh();
}
