package com.talsazo.unmillonen60sDemo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.talsazo.unmillonen60sDemo";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final boolean DEBUG_ANSWERS = false;
    public static final boolean DEBUG_BANNER = false;
    public static final boolean DEBUG_LOGS = false;
    public static final boolean DEBUG_RANKING = false;
    public static final int VERSION_CODE = 320001;
    public static final String VERSION_NAME = "3.2.0";
}
