package com.pelmetia.sdk.core.utils;

import android.content.Context;
import android.widget.Toast;

import com.pelmetia.sdk.open.SYSDK;

public class ToastUtil {

    private static final String TAG = "ToastUtil";

    /**
     * 须在主线程调用；使用游戏的Application，未设置时用初始化时传入的context
     */
    public static void showToast(String msg) {
        Context context = ApplicationUtils.getApplication();
        if (context == null) {
            context = SYSDK.getInstance().context;
        }
        if (context == null) {
            LogUtils.e(TAG, "no context for toast: " + msg);
            return;
        }
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
