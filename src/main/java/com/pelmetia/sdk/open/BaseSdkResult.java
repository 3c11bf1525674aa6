/*
 * Lets the SDK report results to one game listener under the same method names the game
 * implements: each of the fifteen events is passed on, with unchanged arguments, to whichever
 * listener is set at that moment. Events that happen while no listener is set are dropped, not
 * stored, so a listener set later never sees them.
 */
package com.pelmetia.sdk.open;

import com.pelmetia.sdk.core.model.SYUserInfo;

/**
 * 转发到游戏设置的监听；未设置时不做任何事
 */
public class BaseSdkResult implements ISdkResultListener {

    /**
     * Replaced by each setSdkResultListener call, so only one listener receives events at a time;
     * null stops delivery.
     */
    private ISdkResultListener listener;

    public void setSdkResultListener(ISdkResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onInitSuccess() {
        if (listener != null) listener.onInitSuccess();
    }

    @Override
    public void onInitFailed(String msg) {
        if (listener != null) listener.onInitFailed(msg);
    }

    @Override
    public void onLoginSuccess(SYUserInfo userInfo) {
        // The SYUserInfo instance is handed over as is, so the game gets the same object CallBack
        // built or received.
        if (listener != null) listener.onLoginSuccess(userInfo);
    }

    @Override
    public void onLoginFailed(String msg) {
        if (listener != null) listener.onLoginFailed(msg);
    }

    @Override
    public void onSwitchAccountSuccess(SYUserInfo userInfo) {
        if (listener != null) listener.onSwitchAccountSuccess(userInfo);
    }

    @Override
    public void onSwitchAccountFailed(String msg) {
        if (listener != null) listener.onSwitchAccountFailed(msg);
    }

    @Override
    public void onLogoutSuccess() {
        if (listener != null) listener.onLogoutSuccess();
    }

    @Override
    public void onLogoutFailed(String msg) {
        if (listener != null) listener.onLogoutFailed(msg);
    }

    @Override
    public void onExitSuccess() {
        if (listener != null) listener.onExitSuccess();
    }

    @Override
    public void onExitFailed(String msg) {
        if (listener != null) listener.onExitFailed(msg);
    }

    @Override
    public void onPaySuccess(String orderId, String cpOrderId, String extra) {
        // Arguments keep their order; CallBack.pay always fills extra with "".
        if (listener != null) listener.onPaySuccess(orderId, cpOrderId, extra);
    }

    @Override
    public void onPayFailed(String cpOrderId, String msg) {
        if (listener != null) listener.onPayFailed(cpOrderId, msg);
    }

    @Override
    public void onPayCancel(String cpOrderId) {
        if (listener != null) listener.onPayCancel(cpOrderId);
    }

    @Override
    public void onSetRoleInfoSuccess() {
        if (listener != null) listener.onSetRoleInfoSuccess();
    }

    @Override
    public void onSetRoleInfoFailed(String msg) {
        if (listener != null) listener.onSetRoleInfoFailed(msg);
    }
}
