package com.cytavel.vehicle.vb;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.cytavel.vehicle.vb";
  public static final String BUILD_TYPE = "release";
}
