/*
 * Handles failure codes from the channel's server in one place. Any code other than the
 * token-invalid one only shows the message. The token-invalid code clears the stored login in the
 * two user models and in ConfigUtils, hides the floating ball, stops the anti-addiction worker and
 * starts login again.
 */
package com.ixtalor.paysdk.utils;

import android.app.Activity;

import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;

/**
 * 渠道接口失败码的统一处理
 */
public class ResponseCodeUtil {
    // 登录失效 (token 过期或不存在)
    public static final int CODE_TOKEN_INVALID = 1001;
    /**
     * Combined with the double null check in getInstance, volatile makes sure no thread sees a
     * half-built instance.
     */
    private static volatile ResponseCodeUtil instance;

    private ResponseCodeUtil() {
    }

    public static ResponseCodeUtil getInstance() {
        if (instance == null) {
            synchronized (ResponseCodeUtil.class) {
                if (instance == null) {
                    instance = new ResponseCodeUtil();
                }
            }
        }
        return instance;
    }

    /**
     * 1001: 清除登录信息并重新拉起登录; 其他: 提示 msg
     */
    public void responseDealWith(Activity activity, int code, String msg) {
        // Every code other than 1001, including 0, only shows msg; an empty msg shows nothing.
        if (code != CODE_TOKEN_INVALID) {
            ToastUtil.show(activity, msg);
            return;
        }
        // An empty message falls back to a fixed prompt, because ToastUtil.show skips empty text.
        ToastUtil.show(activity, TextUtils.isEmpty(msg) ? "登录已失效，请重新登录" : msg);
        LoginUserModel.getInstance().clearUserLoginInfo(activity);
        LoginSubUserModel.getInstance().clearSubUserLoginInfo();
        // Local login data is cleared in three places before login() is called, so the new login
        // does not start from the expired session.
        new ConfigUtils(activity).remove("auto_login_account");
        XTApi xtApi = XTApi.getInstance();
        xtApi.showFloatingBall(false);
        xtApi.closeAntiAddictionWorker();
        xtApi.login();
    }
}
