/*
 * Gates android.util.Log behind the public static DEBUG flag, so every method returns without
 * logging unless it is set. logerI also splits long text into fixed-size pieces. String.valueOf
 * turns a null message into the text "null".
 */
package com.ixtalor.paysdk.utils;

import android.util.Log;

/**
 * 日志输出, DEBUG 为 false 时不输出
 */
public class LogUtils {
    /**
     * Public and mutable by any caller; nothing here synchronises reads and writes of it.
     */
    public static boolean DEBUG = false;
    // logcat 单条日志的安全长度
    private static final int MAX_LENGTH = 3000;

    public static void i(String tag, String msg) {
        if (DEBUG) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg));
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (DEBUG) {
            Log.e(tag, String.valueOf(msg), tr);
        }
    }

    /**
     * 长日志 (如接口返回的 JSON) 分段输出
     */
    public static void logerI(String tag, String msg) {
        if (!DEBUG) {
            return;
        }
        String text = String.valueOf(msg);
        // Example: a 7000-character message is logged as the ranges 0–3000, 3000–6000 and
        // 6000–7000; an empty message logs nothing.
        for (int start = 0; start < text.length(); start += MAX_LENGTH) {
            Log.i(tag, text.substring(start, Math.min(text.length(), start + MAX_LENGTH)));
        }
    }
}
