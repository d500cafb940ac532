package com.branevia.screen_recording;

import android.util.Log;

/**
 * Log both to Android logger (so that logs are visible in "adb logcat") and standard output/error (so that they are visible in
 * the terminal directly).
 */
public final class Ln {

    private static final String TAG = "screen_recording";
    private static final String PREFIX = "[screen_recording] ";

    private Ln() {
        // not instantiable
    }

    public static void d(String message) {
        Log.d(TAG, message);
        System.out.println(PREFIX + "DEBUG: " + message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
        System.out.println(PREFIX + "INFO: " + message);
    }

    public static void e(String message, Throwable throwable) {
        Log.e(TAG, message, throwable);
        System.out.println(PREFIX + "ERROR: " + message);
        if (throwable != null) {
            throwable.printStackTrace();
        }
    }
}
