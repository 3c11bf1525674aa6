/*
 * HttpCom calls onSuccess or onFailure on the main thread; onCancelled takes the xUtils cancel
 * type.
 */
package com.ixtalor.paysdk.interfaces;

import org.xutils.common.Callback;

/**
 * 网络请求回调, 在主线程执行; tag 为发起请求时传入的标记
 */
public interface NetWorkCallback {
    void onSuccess(String result, String tag);

    void onFailure(String ex, String tag);

    void onCancelled(Callback.CancelledException cex, String tag);
}
