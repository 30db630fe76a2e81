package com.pelletro.zhai;

public final class BuildConfig {

    public static final boolean DEBUG = false;

    public static final String APPLICATION_ID = "com.pelletro.zhai";

    /**
     * The build type (either 'debug' or 'release' typically).
     */
    public static final String BUILD_TYPE = "release";

    public static final int VERSION_CODE = 3;

    /**
     * @see BuildConfig#VERSION_CODE
     */
    public static final String VERSION_NAME = "1.0.2";
    public static final String FLAVOR = "Peapods";
}
