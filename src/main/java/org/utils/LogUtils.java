/*
 * Wraps android.util.Log.d behind a DEBUG constant that is set to true, so every call logs; the
 * one-argument form uses the fixed tag "test".
 */
package org.utils;

import android.util.Log;

/**
 * Log helper class used to print debug info.
 */
public class LogUtils {

    private static final String tag = "test";
    private static final boolean DEBUG = true;

    private LogUtils() {
    }

    public static void LOGD(String message) {

        if (DEBUG) {
            Log.d(tag, message);
        }
    }

    public static void LOGD(String tag, String message) {
        if (DEBUG) {
            Log.d(tag,message);
        }
    }
}
