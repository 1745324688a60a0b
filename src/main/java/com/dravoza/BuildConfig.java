package com.dravoza;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dravoza";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 6;
  public static final String VERSION_NAME = "v1.0.1";
  public static final int MIN_SUPPORTED_VERSION = 2;
  public static final boolean LOG_ENABLED = true;
  public static final String PROJECT_ID = "dravoza";
}
