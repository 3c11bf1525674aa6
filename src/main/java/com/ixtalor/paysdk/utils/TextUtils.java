/*
 * Checks for null or empty text; text made only of whitespace counts as not empty.
 */
package com.ixtalor.paysdk.utils;

/**
 * 字符串工具
 */
public class TextUtils {

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
