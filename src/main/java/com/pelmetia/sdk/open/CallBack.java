/*
 * Turns the channel's status reports into the game's listener events, with ICallBack.SUCCESS (1)
 * as the only success value; any other status counts as failure. Login success stores uid and
 * token in UserInfoManage before telling the game, logout success clears them first, and
 * switch-account success reports whatever they hold.
 */
package com.pelmetia.sdk.open;

import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.core.model.manage.UserInfoManage;
import com.pelmetia.sdk.core.utils.LogUtils;

/**
 * 把渠道回报的结果转给游戏的监听
 */
public class CallBack implements ICallBack {

    private static final String TAG = "CallBack";

    /**
     * Looked up on every call, so a listener the game sets later still receives the next report.
     */
    private ISdkResultListener listener() {
        return SYSDK.getInstance().getSDKListener();
    }

    /**
     * 初始化成功只记日志：SYSDKManager.initSdk在渠道初始化返回后自己回报onInitSuccess
     */
    @Override
    public void initSdk(String msg, int status) {
        LogUtils.i(TAG, "initSdk status:" + status + " msg:" + msg);
        if (status != SUCCESS) {
            listener().onInitFailed(msg);
        }
    }

    @Override
    public void login(Object msg, int status) {
        // Both checks must hold: a status of 1 with a String message still goes to onLoginFailed,
        // carrying that string.
        if (status == SUCCESS && msg instanceof SYUserInfo) {
            SYUserInfo userInfo = (SYUserInfo) msg;
            // 保存登录信息，平台接口（如pay_createOrder）带上token
            UserInfoManage.getInstance().setUid(userInfo.getUid());
            UserInfoManage.getInstance().setToken(userInfo.getToken());
            // The token is stored before the game's callback, so requests the game starts inside
            // onLoginSuccess already carry it.
            listener().onLoginSuccess(userInfo);
        } else {
            LogUtils.i(TAG, "login failed:" + msg);
            listener().onLoginFailed(String.valueOf(msg));
        }
    }

    @Override
    public void logout(String msg, int status) {
        LogUtils.i(TAG, "logout status:" + status + " msg:" + msg);
        if (status == SUCCESS) {
            // Cleared before onLogoutSuccess, so the game's callback already sees an empty uid and
            // token.
            UserInfoManage.getInstance().clear();
            listener().onLogoutSuccess();
        } else {
            listener().onLogoutFailed(msg);
        }
    }

    @Override
    public void switchAccount(String msg, int status) {
        LogUtils.i(TAG, "switchAccount status:" + status + " msg:" + msg);
        if (status == SUCCESS) {
            UserInfoManage user = UserInfoManage.getInstance();
            // The message is ignored: the user comes from UserInfoManage, which holds the last
            // login's values, or two empty strings after a logout.
            listener().onSwitchAccountSuccess(new SYUserInfo(user.getUid(), user.getToken()));
        } else {
            listener().onSwitchAccountFailed(msg);
        }
    }

    @Override
    public void exit(String msg, int status) {
        LogUtils.i(TAG, "exit status:" + status + " msg:" + msg);
        if (status == SUCCESS) {
            listener().onExitSuccess();
        } else {
            listener().onExitFailed(msg);
        }
    }

    @Override
    public void pay(int status, String orderId, String cpOrderId) {
        LogUtils.i(TAG, "pay status:" + status + " orderId:" + orderId + " cpOrderId:" + cpOrderId);
        if (status == SUCCESS) {
            // extra is always "", and a failure carries the fixed text 支付失败 instead of a message
            // from the channel; onPayCancel is never sent from here.
            listener().onPaySuccess(orderId, cpOrderId, "");
        } else {
            listener().onPayFailed(cpOrderId, "支付失败");
        }
    }

    /**
     * 上传成功只记日志：成功由SYSDKManager按平台的回复回报onSetRoleInfoSuccess
     */
    @Override
    public void submitRoleInfo(String msg, int status) {
        LogUtils.i(TAG, "submitRoleInfo status:" + status + " msg:" + msg);
        if (status != SUCCESS) {
            listener().onSetRoleInfoFailed(msg);
        }
    }
}
