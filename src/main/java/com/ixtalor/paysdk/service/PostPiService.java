/*
 * Singleton that reports online and offline status to the setLineStatus endpoint. Going online
 * copies token and pi from LoginUserModel. Going offline sends that copy and then clears the saved
 * token, so a second offline call sends nothing.
 */
package com.ixtalor.paysdk.service;

import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.xutils.common.Callback;

/**
 * 上报用户上下线状态 (防沉迷行为数据)
 */
public class PostPiService {
    private static final String TAG = "PostPiService";
    public static final String STATUS_ONLINE = "0";
    public static final String STATUS_OFFLINE = "1";
    /**
     * volatile so that the double-checked lock publishes a fully constructed instance.
     */
    private static volatile PostPiService instance;
    /** Token and pi of the login that went online; the offline report goes with them after logout. */
    private String onlineToken = "";
    private String onlinePi = "";

    private PostPiService() {
    }

    public static PostPiService getInstance() {
        if (instance == null) {
            synchronized (PostPiService.class) {
                if (instance == null) {
                    instance = new PostPiService();
                }
            }
        }
        return instance;
    }

    /**
     * @param status "0" 上线 (未登录时不上报), "1" 下线 (未上线时不上报)
     */
    public void setLineStatus(final String status) {
        // Only status "0" refreshes the saved pair. Any other status, including an unknown string,
        // reuses the saved pair as it is and is sent if a token is saved.
        if (STATUS_ONLINE.equals(status)) {
            LoginUserModel userModel = LoginUserModel.getInstance();
            onlineToken = userModel.getToken();
            onlinePi = userModel.getPi();
        }
        // An empty saved token skips the request, whether it comes from an online call with nobody
        // logged in or from a repeated offline call.
        if (TextUtils.isEmpty(onlineToken)) {
            LogUtils.i(TAG, "setLineStatus " + status + " skipped: not online");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("token", onlineToken);
        params.put("pi", onlinePi);
        if (STATUS_OFFLINE.equals(status)) {
            // Cleared only after params has captured the token, so this request still carries it.
            // onlinePi is kept until the next online call overwrites it.
            onlineToken = "";
        }
        params.put("status", status);
        HttpCom.POST(NetRequestURL.setLineStatus, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                LogUtils.i(TAG, tag + " " + status + ": " + result);
            }

            @Override
            public void onFailure(String ex, String tag) {
                LogUtils.e(TAG, tag + " " + status + " onFailure: " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.e(TAG, tag + " " + status + " onCancelled");
            }
        }, params, "setLineStatus");
    }
}
