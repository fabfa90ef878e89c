/*
 * Sends every SDK message to logcat under the one tag "Tellalin"; i and d log plain text, and both
 * printStackTrace forms log at error level with the stack trace.
 */
package com.tellalin.sdk.debugging;

import android.util.Log;

/**
 * SDK logging to logcat under one tag.
 */
public class Logger {

    private static final String TAG = "Tellalin";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void printStackTrace(Throwable throwable) {
        // String.valueOf logs a missing exception message as the text "null".
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void printStackTrace(String message, Exception e) {
        Log.e(TAG, message, e);
    }
}
