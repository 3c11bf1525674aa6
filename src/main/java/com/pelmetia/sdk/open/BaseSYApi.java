/*
 * Sits between the SDK and one channel implementation: each ISYApi call, from login and pay to the
 * lifecycle hooks, goes straight to the channel set last, with the same arguments. Results never
 * come back through these methods; the channel reports them to SYSDK's callback, so with no
 * channel set a call such as login produces no success or failure event at all. Calls made before
 * setThirdApi are dropped rather than queued, so lifecycle hooks that arrive early never reach a
 * channel set later.
 */
package com.pelmetia.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;

/**
 * 转发到setThirdApi设置的渠道接口；未设置时调用不做任何事
 */
public class BaseSYApi implements ISYApi {

    /**
     * Null until setThirdApi runs; each method checks it per call, so swapping channels affects
     * only later calls.
     */
    private ISYApi thirdApi;

    /**
     * Passing null turns forwarding off again.
     */
    public void setThirdApi(ISYApi thirdApi) {
        this.thirdApi = thirdApi;
    }

    @Override
    public void initSdk(Context context) {
        if (thirdApi != null) thirdApi.initSdk(context);
    }

    @Override
    public void login(Activity activity) {
        if (thirdApi != null) thirdApi.login(activity);
    }

    @Override
    public void switchAccount(Activity activity) {
        if (thirdApi != null) thirdApi.switchAccount(activity);
    }

    @Override
    public void logout(Activity activity) {
        if (thirdApi != null) thirdApi.logout(activity);
    }

    @Override
    public void exit(Activity activity) {
        if (thirdApi != null) thirdApi.exit(activity);
    }

    @Override
    public void pay(SYOrderInfo syOrderInfo, Activity activity) {
        if (thirdApi != null) thirdApi.pay(syOrderInfo, activity);
    }

    @Override
    public void submitRoleInfo(SYRoleInfo syRoleInfo, Activity activity) {
        if (thirdApi != null) thirdApi.submitRoleInfo(syRoleInfo, activity);
    }

    @Override
    public void showFloatWindow(Activity activity) {
        if (thirdApi != null) thirdApi.showFloatWindow(activity);
    }

    @Override
    public void onCreate(Activity activity) {
        if (thirdApi != null) thirdApi.onCreate(activity);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (thirdApi != null) thirdApi.onNewIntent(activity, intent);
    }

    @Override
    public void onStart(Activity activity) {
        if (thirdApi != null) thirdApi.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        if (thirdApi != null) thirdApi.onRestart(activity);
    }

    @Override
    public void onPause(Activity activity) {
        if (thirdApi != null) thirdApi.onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (thirdApi != null) thirdApi.onResume(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (thirdApi != null) thirdApi.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (thirdApi != null) thirdApi.onDestroy(activity);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        // requestCode and resultCode pass through untouched, so the channel has to recognise its
        // own request codes.
        if (thirdApi != null) thirdApi.onActivityResult(activity, requestCode, resultCode, intent);
    }
}
