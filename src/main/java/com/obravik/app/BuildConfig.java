package com.obravik.app;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.obravik.shake.music";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "Ads";
    public static final int VERSION_CODE = 2;
    public static final String VERSION_NAME = "1.1";
    // Fields from build type: release
    public static final boolean CHECK_SIGNATURE = false;
    public static final boolean GOD_MODE = false;
    public static final boolean SHOW_GUIDE = true;
    public static final boolean SHOW_DEBUG_TOAST = true;
}
