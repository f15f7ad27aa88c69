package com.ixnolin.mobile.otpapp;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.example.otpapp.examplebank";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "examplebank";
  public static final int VERSION_CODE = 3031201;
  public static final String VERSION_NAME = "3.3.12";
}
