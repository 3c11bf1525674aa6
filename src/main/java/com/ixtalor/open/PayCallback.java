package com.ixtalor.open;

/**
 * 支付回调: "1" 成功, "0" 失败
 */
public interface PayCallback {
    void callback(String payResult);
}
