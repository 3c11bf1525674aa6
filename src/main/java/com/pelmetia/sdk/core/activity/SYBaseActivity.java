/*
 * Lets SDK activities look up layout and view ids by name in the host package through
 * getIdentifier; an unknown name gives 0.
 */
package com.pelmetia.sdk.core.activity;

import android.app.Activity;

/**
 * SDK界面的基类：资源按名称查找，不依赖R类
 */
public class SYBaseActivity extends Activity {

    protected int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    protected int getId(String name) {
        return getIdentifier(name, "id");
    }

    private int getIdentifier(String name, String type) {
        return getResources().getIdentifier(name, type, getPackageName());
    }
}
