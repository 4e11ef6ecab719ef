package com.garralia.just;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "person.browser.just";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "devtest";
  public static final int VERSION_CODE = 100000;
  public static final String VERSION_NAME = "1.0.8";
  public static final boolean LOG_DEBUG = false;
}
