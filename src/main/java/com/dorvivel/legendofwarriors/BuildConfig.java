package com.dorvivel.legendofwarriors;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.dorvivel.legendofwarriors";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "cocogoogle";
    public static final int VERSION_CODE = 16;
    public static final String VERSION_NAME = "1.1.6";
}
