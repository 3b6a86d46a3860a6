package com.raltalio.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.raltalio.app.pilot";
  public static final String BUILD_TYPE = "pilot";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.0-pilot";
  public static final boolean TRAINING_MODE = false;
}
