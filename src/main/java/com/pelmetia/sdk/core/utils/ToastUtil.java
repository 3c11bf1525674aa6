/*
 * Shows a short toast using the Application held by ApplicationUtils rather than any Activity.
 */
package com.pelmetia.sdk.core.utils;

import android.widget.Toast;

public class ToastUtil {

    /**
     * 须在主线程调用；使用游戏的Application (SYSDK.onCreate / onResume 设置)
     */
    public static void showToast(String msg) {
        Toast.makeText(ApplicationUtils.getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
