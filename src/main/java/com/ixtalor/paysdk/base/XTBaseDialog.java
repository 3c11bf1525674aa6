/*
 * Base for the SDK's frameless dialogs. Subclasses resolve layouts, view ids and styles by name
 * through the attached Activity, and callers display them with showDialog.
 */
package com.ixtalor.paysdk.base;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.ixtalor.paysdk.utils.XTInflaterUtils;

/**
 * XT 弹窗基类: 按名称查找资源 (需已关联 Activity), 以 Fragment 方式显示
 */
public class XTBaseDialog extends DialogFragment {

    protected int getLayout(String name) {
        return XTInflaterUtils.getLayout(getActivity(), name);
    }

    protected int getId(String name) {
        return XTInflaterUtils.getId(getActivity(), name);
    }

    protected int getStyle(String name) {
        return XTInflaterUtils.getStyle(getActivity(), name);
    }

    /**
     * 设置参数后加入 FragmentManager; 允许在状态保存后提交
     */
    public void showDialog(FragmentManager fm, String tag, Bundle args) {
        // Arguments must be set before the add, because a fragment that is already added rejects
        // new arguments. The state-loss commit lets this run even after onSaveInstanceState.
        setArguments(args);
        fm.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
