/*
 * Base class for SDK DialogFragments. It provides name-based lookup of layout, id and style
 * resources, and fitWidth, which sizes the window to a fraction of the screen's short side.
 */
package com.pelmetia.sdk.core.dialog;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

/**
 * SDK弹窗的基类：资源按名称查找，不依赖R类；须在依附Activity之后使用
 */
public class SYBaseDialog extends DialogFragment {

    protected int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    protected int getId(String name) {
        return getIdentifier(name, "id");
    }

    protected int getStyle(String name) {
        return getIdentifier(name, "style");
    }

    /**
     * 宽度取屏幕短边的scale倍，高度自适应；在onStart中调用
     */
    protected void fitWidth(float scale) {
        // getDialog() returns a dialog only once the fragment has created one, which is why
        // fitWidth belongs in onStart or later.
        Window window = getDialog().getWindow();
        Point point = new Point();
        window.getWindowManager().getDefaultDisplay().getSize(point);
        // Example: on a 1080×1920 screen with scale 0.8 the width is 864px, and it stays 864px in
        // landscape because the shorter side is used.
        window.setLayout((int) (Math.min(point.x, point.y) * scale), WindowManager.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.CENTER);
    }

    private int getIdentifier(String name, String type) {
        // getActivity() is null before the fragment is attached, so these lookups need an attached
        // fragment.
        Context context = getActivity();
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
