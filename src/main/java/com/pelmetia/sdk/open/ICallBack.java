/*
 * Defines the reports a channel sends back; only the value 1 is named, and CallBack treats every
 * other status as failure.
 */
package com.pelmetia.sdk.open;

/**
 * 渠道向SDK回报结果，status：1 成功，2 失败
 */
public interface ICallBack {

    int SUCCESS = 1;

    void initSdk(String msg, int status);

    void login(Object msg, int status);

    void logout(String msg, int status);

    void switchAccount(String msg, int status);

    void exit(String msg, int status);

    /**
     * Unlike the other reports, pay takes the status first.
     */
    void pay(int status, String orderId, String cpOrderId);

    void submitRoleInfo(String msg, int status);

    /**
     * SDK内部界面（登录、充值等）的结果
     */
    interface Result {

        void success(Object msg);

        void failed(String msg, int flag);
    }
}
