package com.aldatro.iiot.helper;

import android.util.Log;

/**
 * Writes to logcat under one tag. Two-argument forms put their first argument in front of the
 * message as a label.
 */
public class LogUtils {

    private static final String TAG = "POS_TABV";

    public static void d(String message) {
        Log.d(TAG, String.valueOf(message));
    }

    public static void d(String label, String message) {
        Log.d(TAG, label + " : " + message);
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String label, String message) {
        Log.i(TAG, label + " : " + message);
    }

    public static void e(Throwable throwable) {
        Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
    }
}
