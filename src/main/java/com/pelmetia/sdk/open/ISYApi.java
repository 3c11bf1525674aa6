/*
 * Lists what a channel must implement: account actions, payment, role upload, a float window, and
 * hooks named after Activity lifecycle callbacks. Every method returns void, so outcomes reach the
 * game only through ICallBack reports.
 */
package com.pelmetia.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;

/**
 * 渠道接口：第三方SDK接入类实现，结果通过SYSDK.getInstance().getCallBack()回报
 */
public interface ISYApi {

    /**
     * Takes a Context rather than an Activity, unlike every other call here.
     */
    void initSdk(Context context);

    void login(Activity activity);

    void switchAccount(Activity activity);

    void logout(Activity activity);

    void exit(Activity activity);

    void pay(SYOrderInfo syOrderInfo, Activity activity);

    void submitRoleInfo(SYRoleInfo syRoleInfo, Activity activity);

    void showFloatWindow(Activity activity);

    void onCreate(Activity activity);

    void onNewIntent(Activity activity, Intent intent);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent);
}
