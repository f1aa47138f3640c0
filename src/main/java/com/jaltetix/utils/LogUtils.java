package com.jaltetix.utils;

import android.util.Log;

/**
 * The app's log, under one tag. Callers often pass {@code t.getMessage()}, so null is accepted.
 */
public final class LogUtils {

    private static final String TAG = "Jaltetix";

    private LogUtils() {
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
