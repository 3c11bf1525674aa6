package com.ixtalor.open;

/**
 * 实名认证回调: 2 成功, 3 认证中, -2 失败
 */
public interface XTAuthenticationCallback {
    void onCallback(XTUserResult result);
}
