/*
 * Looks up resource ids by name and type in the host app's package at runtime, so SDK code needs
 * no compiled R constants. Each typed getter passes its type string to one lookup, which logs
 * misses and returns 0.
 */
package com.ixtalor.paysdk.utils;

import android.content.Context;

/**
 * 按名称查找资源 id (不使用 R 类), 找不到时返回 0
 */
public class XTInflaterUtils {

    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getStyle(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    public static int getDrawable(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getString(Context context, String name) {
        return getIdentifier(context, name, "string");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // Names are resolved in the context's own package, so the resources must be merged into
        // the app that hosts the SDK.
        int id = context.getResources().getIdentifier(name, type, context.getPackageName());
        // 0 is never a valid resource id; callers that pass it to inflate or findViewById fail
        // there, so the miss is logged with its type and name.
        if (id == 0) {
            LogUtils.e("XTInflaterUtils", "resource not found: " + type + "/" + name);
        }
        return id;
    }
}
