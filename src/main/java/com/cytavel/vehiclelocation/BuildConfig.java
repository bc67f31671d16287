package com.cytavel.vehiclelocation;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.cytavel.vehiclelocation";
  public static final String BUILD_TYPE = "release";
}
