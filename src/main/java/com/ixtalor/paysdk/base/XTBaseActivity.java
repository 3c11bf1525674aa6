/*
 * Base activity that resolves layout, view id and drawable resources by name through
 * XTInflaterUtils, so subclasses can pass names instead of R constants.
 */
package com.ixtalor.paysdk.base;

import android.app.Activity;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * XT 界面基类: 按名称查找资源
 */
public class XTBaseActivity extends Activity {

    protected int getLayout(String name) {
        return XTInflaterUtils.getLayout(this, name);
    }

    protected int getId(String name) {
        return XTInflaterUtils.getId(this, name);
    }

    protected int getDrawable(String name) {
        return XTInflaterUtils.getDrawable(this, name);
    }
}
