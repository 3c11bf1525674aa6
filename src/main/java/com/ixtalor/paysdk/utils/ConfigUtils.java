/*
 * Wraps one private SharedPreferences file as a string key-value store. Every instance opens the
 * same file, so a value written through one instance is read back by any other; ResponseCodeUtil
 * uses this to drop the saved auto-login account.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地配置 (SharedPreferences "xt_config"), 如自动登录账号 auto_login_account
 */
public class ConfigUtils {
    private static final String NAME = "xt_config";
    private final SharedPreferences preferences;

    public ConfigUtils(Context context) {
        preferences = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public void put(String key, String value) {
        // apply() writes to disk in the background and reports no failure, but a get() right after
        // it already sees the new value.
        preferences.edit().putString(key, value).apply();
    }

    /**
     * 未保存时返回 ""
     */
    public String get(String key) {
        return preferences.getString(key, "");
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
