package com.melbenia.degusta.android;

public final class BuildConfig {
    public static final String AES_KEY = "AES_KEY_PLACEHOLDER";
    public static final String AN_W_KEY = "AN_W_KEY_PLACEHOLDER";
    public static final String AN_W_KEY_PROD = "AN_W_KEY_PROD_PLACEHOLDER";
    public static final String APPLICATION_ID = "com.melbenia.degusta.android";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 6206;
    public static final String VERSION_NAME = "6.2.6";
}
