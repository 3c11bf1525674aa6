/*
 * Adapts the ISYApi interface onto the XTApi singleton and turns XT results back into calls on
 * SYSDK's callback object, where failure is always reported as status 2. initSdk must run first:
 * it registers the login, logout, online-time and authentication callbacks and runs XT's setOption
 * and onCreate, while payCallback is instead passed to each startPay call. Two fields carry state
 * between calls and callbacks: isLogining gates login(), and syOrderInfo keeps the order that
 * pay() started so payCallback can report its ids. Work on XT screens is posted to the UI thread
 * of the activity held by SYSDK.
 */
package com.pelmetia.sdk.third;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.core.utils.LogUtils;
import com.pelmetia.sdk.open.ICallBack;
import com.pelmetia.sdk.open.ISYApi;
import com.pelmetia.sdk.open.SYSDK;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.open.UpdateRoleInfo;
import com.ixtalor.open.XTApi;
import com.ixtalor.open.XTAuthenticationCallback;
import com.ixtalor.open.XTExitResult;
import com.ixtalor.open.XTLoginCallback;
import com.ixtalor.open.XTLogoutCallback;
import com.ixtalor.open.XTOnlineTimeCallback;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.utils.ConfigUtils;

/**
 * 第三方SDK接入类
 *
 */
public class ThirdApi implements ISYApi {
    /**
     * Log tag, also used as the prefix of the init result messages.
     */
    private static final String TAG = "3011";

    /**
     * Set by pay() before startPay and read by payCallback, so a result is always reported with
     * the ids of the most recently started order.
     */
    private SYOrderInfo syOrderInfo;
    private SYUserInfo syUserInfo;
    /**
     * True from the moment login() starts until login fails (code -1) or a logout succeeds (code
     * -5); it stays true after a successful login, so further login() calls are ignored while a
     * user is signed in.
     */
    private boolean isLogining = false;

    /**
     * Every XT call here uses SYSDK's current activity rather than the Activity argument the
     * interface methods receive.
     */
    private Activity getActivity() {
        return SYSDK.getInstance().getActivity();
    }

    /*************************************************
     *
     *                  SDK 回调方法
     *
     *************************************************/

    /**
     * 登录回调
     */
    private final XTLoginCallback loginCallback = new XTLoginCallback() {
        @Override
        public void onFinish(XTUserResult result) {
            // Code 1 is success and -1 is failure; any other code is dropped without notifying
            // SYSDK.
            switch (result.getCode()) {
                case 1:
                    LogUtils.e(TAG, "登录回调：登录成功");

                    String userid = result.getUid();
                    String token = result.getToken();

                    LogUtils.e(TAG, "userid = " + userid);

                    // A new local object is handed to SYSDK, so the syUserInfo field is not filled
                    // here.
                    SYUserInfo syUserInfo = new SYUserInfo();
                    syUserInfo.setUid(userid);
                    syUserInfo.setToken(token);
                    SYSDK.getInstance().getCallBack().login(syUserInfo, ICallBack.SUCCESS);
                    break;
                case -1:
                    LogUtils.e(TAG, "登录回调：登录失败");
                    // Cleared only on failure, which lets the player press login again; on success
                    // the flag stays set.
                    isLogining = false;
                    SYSDK.getInstance().getCallBack().login("登录失败", 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 切号、注销回调
     */
    private final XTLogoutCallback logoutCallback = new XTLogoutCallback() {
        @Override
        public void onCallback(XTExitResult exitResult) {
            // Codes -5 and -6 are logout results and -7 and -8 are sub-account switch results, so
            // SYSDK's switchAccount callback is driven from here, not from switchAccount(); other
            // codes are ignored.
            switch (exitResult.mResultCode) {
                case -5:
                    LogUtils.e(TAG, "注销回调：执行SDK注销登录成功");
                    // Must be cleared before login() below, otherwise the guard in login() would
                    // skip reopening the login screen.
                    isLogining = false;
                    // 清除自动登录账号，并重新拉起登录界面
                    new ConfigUtils(getActivity()).remove("auto_login_account");
                    login(getActivity());
                    SYSDK.getInstance().getCallBack().logout("注销登录成功", ICallBack.SUCCESS);
                    break;
                case -6:
                    LogUtils.e(TAG, "注销回调：执行SDK注销登录失败");
                    SYSDK.getInstance().getCallBack().logout("注销登录失败", 2);
                    break;
                case -7:
                    LogUtils.e(TAG, "小号切换回调：执行SDK小号切换成功");
                    SYSDK.getInstance().getCallBack().switchAccount("切换账号成功", ICallBack.SUCCESS);
                    break;
                case -8:
                    LogUtils.e(TAG, "小号切换回调：执行SDK小号切换失败");
                    SYSDK.getInstance().getCallBack().switchAccount("切换账号失败", 2);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 支付回调
     */
    private final PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String paycode) {
            // An empty or null code only reaches the log and SYSDK gets no pay callback; any
            // non-empty value other than "1" counts as a failure.
            if (!TextUtils.isEmpty(paycode)) {
                if (paycode.equals("1")) {
                    LogUtils.e(TAG, "支付回调：支付成功");
                    // Reads the shared syOrderInfo field, so this relies on pay() having stored
                    // the order before startPay.
                    SYSDK.getInstance().getCallBack().pay(ICallBack.SUCCESS, syOrderInfo.getOrderId(), syOrderInfo.getCpOrderId());

                } else {
                    LogUtils.e(TAG, "支付回调：支付失败");
                    SYSDK.getInstance().getCallBack().pay(2, syOrderInfo.getOrderId(), syOrderInfo.getCpOrderId());
                }
            } else {
                LogUtils.e(TAG, paycode);
            }
        }
    };

    /**
     * 防沉迷回调
     */
    private final XTOnlineTimeCallback onlineTimeCallback = new XTOnlineTimeCallback() {
        /**
         * @param code
         * 0-用户满足防沉迷限制不做处理
         * 1-限制用户游戏收益
         * 2-超过限定防沉迷时间，用户下线
         * 3-疲劳时间，用户下线
         */
        @Override
        public void onlineTimeStatus(int code) {
            // Every anti-addiction status is only logged; none of them triggers a logout or a
            // SYSDK callback.
            switch (code) {
                case 0:
                    LogUtils.e(TAG, "防沉迷回调：用户满足防沉迷限制不做处理");
                    break;
                case 1:
                    LogUtils.e(TAG, "防沉迷回调：限制用户游戏收益");
                    break;
                case 2:
                    LogUtils.e(TAG, "防沉迷回调：超过限定防沉迷时间，用户下线");
                    break;
                case 3:
                    LogUtils.e(TAG, "防沉迷回调：疲劳时间，用户下线！");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 实名认证回调，返回实名状态
     *
     * @code -2 实名失败，  2 实名成功，  3 用户处于实名认证中
     */
    private final XTAuthenticationCallback authenticationCallback = new XTAuthenticationCallback() {
        @Override
        public void onCallback(XTUserResult userResult) {
            // Only logged; the real-name result is not forwarded to SYSDK.
            switch (userResult.getCode()) {
                case 2:
                    String userid = userResult.getUid();
                    LogUtils.e(TAG, "实名认证回调：实名成功userid = " + userid);
                    break;
                case 3:
                    LogUtils.e(TAG, "实名认证回调：实名认证中");
                    break;
                case -2:
                    LogUtils.e(TAG, "实名认证回调：实名失败");
                    break;
                default:
                    break;
            }
        }
    };

    /*************************************************
     *
     *                  ISYApi 接口方法
     *
     *************************************************/
    @Override
    public void initSdk(Context context) {
        // A null activity or any exception from XT setup lands in the catch and is reported as
        // init failure with status 2.
        try {
            // Callbacks are set before setOption and onCreate so they are in place before XT
            // starts.
            XTApi.getInstance().setLoginCallback(loginCallback);
            XTApi.getInstance().setLogoutCallback(logoutCallback);
            XTApi.getInstance().setOnlineTimeCallback(onlineTimeCallback);
            XTApi.getInstance().setAuthenticationCallback(authenticationCallback);
            Log.e(TAG, "onCreate:" + getActivity().getClass().getSimpleName());
            // Loads XT options from the named config file against the application context.
            XTApi.getInstance().setOption(getActivity().getApplication(), "config_3011.json");
            // XT's onCreate is run here, which is why the lifecycle onCreate below stays empty.
            XTApi.getInstance().onCreate(getActivity());
            SYSDK.getInstance().getCallBack().initSdk("3011初始化成功", ICallBack.SUCCESS);
        } catch (Exception e) {
            SYSDK.getInstance().getCallBack().initSdk("3011初始化失败", 2);
        }
    }

    @Override
    public void switchAccount(Activity activity) {

    }

    @Override
    public void exit(Activity activity) {
        // Uses a one-off logout callback that reports exit success whatever result code XT
        // returns.
        XTApi.getInstance().logout(new XTLogoutCallback() {
            @Override
            public void onCallback(XTExitResult xtExitResult) {
                SYSDK.getInstance().getCallBack().exit("退出成功", ICallBack.SUCCESS);
            }
        });
    }

    @Override
    public void login(Activity activity) {
        // Repeated calls while a login is in progress or complete do nothing; see the isLogining
        // field for when it resets.
        if (!isLogining) {
            isLogining = true;
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    XTApi.getInstance().login();
                }
            });

        }
    }

    @Override
    public void logout(Activity activity) {
        // The result comes back through logoutCallback registered in initSdk, not through a return
        // value.
        XTApi.getInstance().logout();
    }

    @Override
    public void pay(SYOrderInfo syOrderInfo, Activity activity) {
        // Stored before building the order so payCallback can find it when XT answers.
        this.syOrderInfo = syOrderInfo;
        final OrderInfo order = new OrderInfo();
        order.setProductName(syOrderInfo.getProductName()); //产品名称
        order.setProductDesc(syOrderInfo.getProductDesc()); //产品描述
        // The money string is parsed as a decimal, for example "6.00" becomes 6.0; a null or
        // non-numeric value throws here, before startPay is called, and this method does not catch
        // it.
        order.setProductPrice(Double.parseDouble(syOrderInfo.getMoney())); //产品金额
        order.setCpNumber(syOrderInfo.getCpOrderId()); //cp订单号
        order.setGameServerId(syOrderInfo.getServerId()); //游戏服ID
        order.setGameServerName(syOrderInfo.getServerName()); //游戏服名称
        order.setGameUserId(syOrderInfo.getRoleId()); //角色id
        order.setGameUserName(syOrderInfo.getRoleName()); //角色名称

        // Only the startPay call is posted to the UI thread; the order is built on the caller's
        // thread and captured as a final local.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XTApi.getInstance().startPay(getActivity(), order, payCallback);
            }
        });
    }

    @Override
    public void submitRoleInfo(final SYRoleInfo syRoleInfo, Activity activity) {
        // The whole upload runs on the UI thread, so its success or failure callback is also
        // delivered from that thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    UpdateRoleInfo userPlayInfo = new UpdateRoleInfo();
                    userPlayInfo.setServerid(syRoleInfo.getServerId());
                    userPlayInfo.setServername(syRoleInfo.getServerName());
                    userPlayInfo.setRoleid(syRoleInfo.getRoleId());
                    userPlayInfo.setRolename(syRoleInfo.getRoleName());
                    userPlayInfo.setRolelevel(syRoleInfo.getRoleLevel());
                    userPlayInfo.setRoleviplevel(syRoleInfo.getVip());
                    userPlayInfo.setRolegold(syRoleInfo.getMoneyNum());
                    // Diamond and reincarnation level have no matching SYRoleInfo field and are
                    // sent as empty strings.
                    userPlayInfo.setRolediamond("");
                    userPlayInfo.setRoleprofession(syRoleInfo.getProfession());
                    userPlayInfo.setReincarnationlevel("");
                    userPlayInfo.setCombat(syRoleInfo.getFightValue());
                    userPlayInfo.setExtend(syRoleInfo.getAttach());

                    XTApi.getInstance().setUserPlayerCharacters(userPlayInfo);

                    // Success here means only that setUserPlayerCharacters returned without
                    // throwing.
                    SYSDK.getInstance().getCallBack().submitRoleInfo("上传角色信息成功", ICallBack.SUCCESS);
                } catch (Exception e) {
                    SYSDK.getInstance().getCallBack().submitRoleInfo("上传角色信息失败", 2);
                }

            }
        });
    }

    @Override
    public void showFloatWindow(Activity activity) {

    }

    @Override
    public void onCreate(Activity activity) {

    }

    /**
     * The lifecycle methods below forward each activity event to the matching XT method, logging
     * the activity name for start, restart, pause and resume.
     */
    @Override
    public void onStart(Activity activity) {
        Log.e(TAG, "onStart:" + activity.getClass().getSimpleName());
        XTApi.getInstance().onStart();
    }

    @Override
    public void onRestart(Activity activity) {
        Log.e(TAG, "onRestart:" + activity.getClass().getSimpleName());
        XTApi.getInstance().onRestart();
    }

    @Override
    public void onPause(Activity activity) {
        Log.e(TAG, "onPause:" + activity.getClass().getSimpleName());
        XTApi.getInstance().onPause();
    }

    @Override
    public void onResume(Activity activity) {
        Log.e(TAG, "onResume:" + activity.getClass().getSimpleName());
        XTApi.getInstance().onResume();
    }

    /**
     * Unlike the lifecycle methods above, stop and destroy are forwarded without logging.
     */
    @Override
    public void onStop(Activity activity) {
        XTApi.getInstance().onStop();
    }


    @Override
    public void onActivityResult(Activity mainActivity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Calls XT's onDestroy with no arguments; the Activity passed in is not used.
     */
    @Override
    public void onDestroy(Activity activity) {
        XTApi.getInstance().onDestroy();
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {

    }

}
