package com.tormeno.polisistanzeonline;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.tormeno.polisistanzeonline";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23;
  public static final String VERSION_NAME = "2.3";
}
