/*
 * Sends error messages to Android's error log, with the throwable's stack trace when one is given.
 */
package com.telvator.bfglib.bfgutils;

import android.util.Log;

public class bfgLog {
    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
