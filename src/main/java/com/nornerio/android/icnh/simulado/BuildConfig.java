package com.nornerio.android.icnh.simulado;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.nornerio.android.icnh.simulado.pr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "pr";
    public static final int VERSION_CODE = 94;
    public static final String VERSION_NAME = "1.20.0.PR";
}
