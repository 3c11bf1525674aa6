package com.ixtalor.open;

/**
 * 登录回调: code 1 成功, -1 失败, 2 实名认证成功
 */
public interface XTLoginCallback {
    void onFinish(XTUserResult result);
}
