/*
 * Forwards messages to Logcat through android.util.Log: log at info level, d at debug, and error
 * at error level with the throwable.
 */
package com.support.libs.utils;

import android.util.Log;

/** Logcat output. */
public class LogUtils {

    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
