// Stand-in for Firebase Crashlytics (com.google.firebase:firebase-crashlytics), not served here: reports go to the log only.
package com.google.firebase.crashlytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps the custom keys and writes each recorded exception, with the keys, to the log.
 */
public class FirebaseCrashlytics {

    private static final String TAG = "FirebaseCrashlytics";
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();

    private final Map<String, String> customKeys = new LinkedHashMap<>();

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public synchronized void setCustomKey(String key, String value) {
        customKeys.put(key, value);
    }

    public synchronized void recordException(Throwable throwable) {
        Log.w(TAG, "Non-fatal exception, keys " + customKeys, throwable);
    }
}
