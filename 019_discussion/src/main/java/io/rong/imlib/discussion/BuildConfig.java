package io.rong.imlib.discussion;

public final class BuildConfig {
    public static final String APPLICATION_ID = "io.rong.imlib.discussion";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 2021100917;
    public static final String VERSION_NAME = "5.1.3";
    public static final boolean DEBUG = false;
}
