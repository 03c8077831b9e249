package com.lannelix.mpm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.lannelix.mpm.babaco";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "production_babaco";
    public static final int VERSION_CODE = 84;
    public static final String VERSION_NAME = "1.32";
}
