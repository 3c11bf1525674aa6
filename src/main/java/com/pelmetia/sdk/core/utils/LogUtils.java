/*
 * Wraps android.util.Log so every call is dropped unless the public static DEBUG flag is true.
 */
package com.pelmetia.sdk.core.utils;

import android.util.Log;

/**
 * 日志，DEBUG为false时不输出
 */
public class LogUtils {

    /**
     * Public and mutable: whoever sets it switches logging for every caller at once, and it starts
     * off.
     */
    public static boolean DEBUG = false;

    public static void i(String tag, String msg) {
        // String.valueOf turns a null message into "null" before it reaches Log.
        if (DEBUG) Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        if (DEBUG) Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        if (DEBUG) Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, Throwable tr) {
        if (DEBUG) Log.e(tag, String.valueOf(tr), tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) Log.e(tag, String.valueOf(msg), tr);
    }
}
