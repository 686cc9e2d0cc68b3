package com.dorvinex.softetika;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.softetika.sssr1klass";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "sssr1klass";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.11.1";
  public static final String BASE_URL = "http://203.0.113.3";
  public static final Boolean FULL_PRODUCT = false;
}
