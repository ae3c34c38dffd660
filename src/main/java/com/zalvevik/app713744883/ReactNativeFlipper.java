/*
 * Flipper setup is left empty: initializeFlipper takes its arguments and does nothing.
 */
package com.zalvevik.app713744883;

import android.content.Context;

import com.facebook.react.ReactInstanceManager;

public class ReactNativeFlipper {
  public static void initializeFlipper(
          Context context, ReactInstanceManager reactInstanceManager) {}
}
