/*
 * Holds one static Application for code without its own Context; getApplication returns null until
 * setApplication has run.
 */
package com.pelmetia.sdk.core.utils;

import android.app.Application;

/**
 * 保存游戏的Application，供Toast等使用
 */
public class ApplicationUtils {

    private static Application application;

    public static void setApplication(Application app) {
        application = app;
    }

    public static Application getApplication() {
        return application;
    }
}
