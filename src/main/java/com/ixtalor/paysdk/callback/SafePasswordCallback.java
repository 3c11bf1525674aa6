/*
 * PopupWindowSafePassword calls this on the main thread; payToken may be empty.
 */
package com.ixtalor.paysdk.callback;

/**
 * 安全密码校验通过, 回传支付令牌
 */
public interface SafePasswordCallback {
    void safePassword(String payToken);
}
