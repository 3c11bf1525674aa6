package com.ixtalor.open;

/**
 * 注销回调: -5 成功, -6 失败
 */
public interface XTLogoutCallback {
    void onCallback(XTExitResult result);
}
