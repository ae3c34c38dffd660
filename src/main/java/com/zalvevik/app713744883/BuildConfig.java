package com.zalvevik.app713744883;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalvevik.app713744883";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 185;
  public static final String VERSION_NAME = "8.185";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean REACT_NATIVE_UNSTABLE_USE_RUNTIME_SCHEDULER_ALWAYS = true;
  public static final boolean IS_HERMES_ENABLED = false;
}
