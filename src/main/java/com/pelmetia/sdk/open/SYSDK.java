/*
 * Single entry point a game calls to reach the SDK: account, payment and role calls go to an
 * SYSDKManager, while float-window and Activity lifecycle calls go straight to the third-party API
 * wrapper. initSdk must run first, because the manager takes the third-party API wrapper and
 * result-listener wrapper from this singleton during its own initSdk. The shared context field is
 * refreshed by initSdk, login, onCreate and onResume, and getActivity reads it back as an Activity
 * for code that needs a current screen.
 */
package com.pelmetia.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmetia.sdk.certification.SYCertification;
import com.pelmetia.sdk.core.SDKConfing;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.core.utils.ApplicationUtils;
import com.pelmetia.sdk.core.utils.LogUtils;

public class SYSDK {

    private static final String TAG = "SYSDK";

    /**
     * volatile so that a thread skipping the lock in getInstance sees a fully built instance, not
     * a half-initialised one.
     */
    private static volatile SYSDK sdk;

    //初始化的activity或者是Application 建议只传递Activity
    public Context context;

    /**
     * Built with the singleton; it holds no third-party API or listener until its initSdk copies
     * them from here.
     */
    private SYSDKManager sysdkManager = new SYSDKManager();

    /**
     * Wrapper that setThirdApi loads a concrete ISYApi into; every lifecycle and float-window call
     * goes through this one object.
     */
    private BaseSYApi thirdApi = new BaseSYApi();

    /**
     * Wrapper handed to the manager as its result listener; setSdkResultListener puts the game's
     * listener into this same object.
     */
    private BaseSdkResult sdkResultListener = new BaseSdkResult();

    private CallBack callBack = new CallBack();

    private SYSDK() {

    }

    /**
     * Double-checked locking: the unlocked null test avoids synchronising on every call, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * instance.
     */
    public static SYSDK getInstance() {
        if (sdk == null) {
            synchronized (SYSDK.class) {
                if (sdk == null) {
                    sdk = new SYSDK();
                }
            }
        }
        return sdk;
    }

    /**
     * 功能：初始化
     */
    public void initSdk(Context context) {
        initSdk(context, false);
    }

    /**
     * 功能：初始化，可配置是否显示log
     * 注意！！！
     * 测试模式参数不生效，测试模式始终关闭
     */

    public void initSdkTestMode(Context context, boolean DEBUG, boolean testMode) {

        // Clears TEST_MODE before running the normal two-argument initialisation.
        SDKConfing.TEST_MODE = false;
        initSdk(context, DEBUG);
    }

    /**
     * 功能：初始化，可配置是否显示log
     *
     * @param context
     * @param DEBUG   true为显示log ,测试的时候建议为true，上线之前设置为false
     */
    public void initSdk(Context context, boolean DEBUG) {
        LogUtils.i(TAG, "initSdk");
        // The log call just above runs before DEBUG is assigned, so it follows the earlier logging
        // setting.
        LogUtils.DEBUG = DEBUG;
        this.context = context;

        // Loads the third-party implementation before the manager's initSdk, which calls initSdk
        // on that API, so the loaded class is in place for that call.
        setInitThird();
        sysdkManager.initSdk(context);
    }

    /**
     * 功能：设置第三方初始信息
     */
    private void setInitThird() {
        try {
            // Loaded by name through reflection; when the class is absent the error is only logged
            // and the wrapper keeps no third-party implementation, and initialisation still goes
            // on.
            Class<?> aClass = Class.forName("com.pelmetia.sdk.third.ThirdApi");
            setThirdApi((ISYApi) aClass.newInstance());
        } catch (ClassNotFoundException e) {
            LogUtils.e(TAG, "找不到第三方api");
        } catch (IllegalAccessException e) {
            LogUtils.e(TAG, "第三方api创建失败IllegalAccess");
        } catch (InstantiationException e) {
            LogUtils.e(TAG, "第三方api创建失败Instantiation");
        }
    }

    /**
     * 登陆
     *
     * @param activity 使用当前的activity
     */
    public void login(Activity activity) {
        LogUtils.i(TAG, "login");
        // The test-mode login success path reads this Activity back through getActivity to start
        // certification.
        this.context = activity;
        sysdkManager.login(activity);
    }

    /**
     * 切换账号
     *
     * @param activity 使用当前的activity
     */
    public void switchAccount(Activity activity) {
        LogUtils.i(TAG, "switchAccount");
        sysdkManager.switchAccount(activity);
    }

    /**
     * 登出
     *
     * @param activity 使用当前的activity
     */
    public void logout(Activity activity) {
        LogUtils.i(TAG, "logout");
        sysdkManager.logout(activity);
    }

    /**
     * 退出
     *
     * @param activity 使用当前的activity
     */
    public void exit(Activity activity) {
        LogUtils.i(TAG, "exit");
        sysdkManager.exit(activity);
    }


    /**
     * 支付
     *
     * @param orderInfo 订单信息
     * @param activity  使用当前的activity
     */
    public void pay(SYOrderInfo orderInfo, Activity activity) {
        LogUtils.i(TAG, "pay");
        sysdkManager.pay(orderInfo, activity);
    }

    /**
     * 角色信息上传
     *
     * @param syRoleInfo
     * @param activity   使用当前的activity
     */
    public void submitRoleInfo(SYRoleInfo syRoleInfo, Activity activity) {
        LogUtils.i(TAG, "submitRoleInfo");
        sysdkManager.submitRoleInfo(syRoleInfo, activity);

    }

    /**
     * 显示浮窗
     *
     * @param activity 使用当前的activity
     */
    public void showFloatWindow(Activity activity) {
        LogUtils.i(TAG, "showFloatWindow");
        // Goes to the third-party wrapper directly, bypassing the manager and its TEST_MODE
        // branches.
        thirdApi.showFloatWindow(activity);
    }

    public void onCreate(Activity activity) {
        LogUtils.i(TAG, "onCreate");
        context = activity;
        // Updates the current Activity and the application before the third-party call, so code
        // running during onCreate sees this Activity.
        ApplicationUtils.setApplication(activity.getApplication());
        thirdApi.onCreate(activity);
    }

    /**
     * 功能：onNewIntent活动生命周期
     *
     * @param activity 使用当前的activity
     * @param intent   判断是否启动的SDK中intent
     */
    public void onNewIntent(Activity activity, Intent intent) {
        LogUtils.i(TAG, "onNewIntent");
        thirdApi.onNewIntent(activity, intent);
    }

    /**
     * 功能：onStart活动生命周期
     *
     * @param activity 使用当前的activity
     */
    public void onStart(Activity activity) {
        LogUtils.i(TAG, "onStart");
        thirdApi.onStart(activity);
    }

    /**
     * 功能：onRestart活动生命周期
     *
     * @param activity 使用当前的activity
     */
    public void onRestart(Activity activity) {
        LogUtils.i(TAG, "onRestart");
        thirdApi.onRestart(activity);
    }

    /**
     * 功能：onPause活动生命周期
     *
     * @param activity 使用当前的activity
     */
    public void onPause(Activity activity) {
        LogUtils.i(TAG, "onPause");
        thirdApi.onPause(activity);
    }

    /**
     * 功能：onResume活动生命周期
     *
     * @param activity 使用当前的activity
     */
    public void onResume(Activity activity) {
        LogUtils.i(TAG, "onResume");
        // Same refresh as onCreate, so after returning to a screen getActivity yields the Activity
        // now in front.
        context = activity;
        ApplicationUtils.setApplication(activity.getApplication());
        thirdApi.onResume(activity);
    }

    /**
     * 功能：onStop活动生命周期
     *
     * @param activity 使用当前的activity
     */
    public void onStop(Activity activity) {
        LogUtils.i(TAG, "onStop");
        thirdApi.onStop(activity);
    }

    /**
     * 功能：onDestroy活动生命周期
     *
     * @param activity 使用当前的activity
     */
    public void onDestroy(Activity activity) {
        LogUtils.i(TAG, "onDestroy");
        thirdApi.onDestroy(activity);
        // Stops the certification that the test-mode login starts, once the third-party API has
        // handled onDestroy.
        SYCertification.getInstance().stopCertification(activity);
    }

    /**
     * 功能：onActivityResult活动生命周期
     *
     * @param activity    使用当前的activity
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param intent      传递的intent的数据
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        LogUtils.i(TAG, "onActivityResult");
        thirdApi.onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * Stores the implementation inside the existing wrapper rather than replacing the field, so
     * the manager, which holds the wrapper, reaches it too.
     */
    public void setThirdApi(ISYApi thirdApi) {
        this.thirdApi.setThirdApi(thirdApi);
    }

    /**
     * Returns the wrapper, not the raw implementation given to setThirdApi.
     */
    public ISYApi getThirdApi() {
        return thirdApi;
    }

    public void setSdkResultListener(ISdkResultListener listener) {
        this.sdkResultListener.setSdkResultListener(listener);
    }

    public ISdkResultListener getSDKListener() {
        return sdkResultListener;
    }

    public CallBack getCallBack() {
        return callBack;
    }


    /**
     * Plain cast: throws ClassCastException if context was last set from a Context that is not an
     * Activity, such as an Application passed to initSdk.
     */
    public Activity getActivity() {
        return (Activity) context;
    }

}
