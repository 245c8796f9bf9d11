package com.paypal.here;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.paypal.here";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2721;
    public static final String VERSION_NAME = "2.6.2";
    public static final boolean DEMO_MODE = false;
}
