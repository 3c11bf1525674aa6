/*
 * Checks account and password text against fixed patterns; a null input is rejected before
 * matching.
 */
package com.pelmetia.sdk.core.utils;

import java.util.regex.Pattern;

public class Utils {

    //6-16位字母、数字、下划线，字母开头
    private static final Pattern ACCOUNT = Pattern.compile("[A-Za-z][A-Za-z0-9_]{5,15}");
    //6-20位可见字符，不含空格
    private static final Pattern PASSWORD = Pattern.compile("[\\x21-\\x7E]{6,20}");

    public static boolean verifyAccount(String account) {
        return account != null && ACCOUNT.matcher(account).matches();
    }

    public static boolean verifyPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }
}
