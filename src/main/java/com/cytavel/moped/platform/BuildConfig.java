package com.cytavel.moped.platform;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String applicationId = "com.cytavel.moped.platform";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 505700;
  public static final String versionName = "5.57.0";
}
