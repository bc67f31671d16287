package com.cytavel.pegasus;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.cytavel.pegasus";
    public static final String BUILD_TYPE = "release";
}
