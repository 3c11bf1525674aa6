/*
 * Receives every SDK outcome, as success and failure pairs for init, login, switch account,
 * logout, exit and role upload; payment has three outcomes: success, failure and cancel. Failures
 * carry a message string, and payment events also name the game's order id.
 */
package com.pelmetia.sdk.open;

import com.pelmetia.sdk.core.model.SYUserInfo;

/**
 * 游戏接收SDK结果的回调
 */
public interface ISdkResultListener {

    void onInitSuccess();

    void onInitFailed(String msg);

    void onLoginSuccess(SYUserInfo userInfo);

    void onLoginFailed(String msg);

    void onSwitchAccountSuccess(SYUserInfo userInfo);

    void onSwitchAccountFailed(String msg);

    void onLogoutSuccess();

    void onLogoutFailed(String msg);

    void onExitSuccess();

    void onExitFailed(String msg);

    /**
     * @param orderId   平台订单号
     * @param cpOrderId 游戏订单号
     * @param extra     附加信息
     */
    void onPaySuccess(String orderId, String cpOrderId, String extra);

    void onPayFailed(String cpOrderId, String msg);

    void onPayCancel(String cpOrderId);

    void onSetRoleInfoSuccess();

    void onSetRoleInfoFailed(String msg);
}
