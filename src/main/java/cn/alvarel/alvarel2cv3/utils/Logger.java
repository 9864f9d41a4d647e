/*
 * Writes messages to Android's log under the tag K12 at three levels: log writes at info, d at
 * debug, and dump at verbose.
 */
package cn.alvarel.alvarel2cv3.utils;

import android.util.Log;

/**
 * Debug logging under one tag.
 */
public class Logger {
    private static final String TAG = "K12";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void dump(String message) {
        Log.v(TAG, message);
    }
}
