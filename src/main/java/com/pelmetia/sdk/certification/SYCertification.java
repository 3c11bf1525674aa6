/*
 * Polls the platform's certification endpoint with the current token on a main-thread Handler.
 * Starting posts a check at once, and each run reschedules itself INTERVAL later. The token field
 * is shared state: null means stopped, and each reply compares the token it was sent with against
 * the field, so replies from a stopped or replaced session are dropped. A success reply with
 * realname 0 shows a reminder; a 401 stops polling; other codes and network failures are only
 * logged.
 */
package com.pelmetia.sdk.certification;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.pelmetia.sdk.core.SDKConfing;
import com.pelmetia.sdk.core.http.HttpCallBack;
import com.pelmetia.sdk.core.http.HttpUtils;
import com.pelmetia.sdk.core.utils.LogUtils;
import com.pelmetia.sdk.core.utils.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录后的实名/在线检查：立即检查一次，之后每60秒一次；token无效(401)或stopCertification时停止
 */
public class SYCertification {

    private static final String TAG = "SYCertification";
    private static final long INTERVAL = 60 * 1000;
    private static final int CODE_BAD_TOKEN = 401;

    /**
     * Created eagerly, so getInstance needs no locking.
     */
    private static final SYCertification instance = new SYCertification();

    /**
     * Runs checkTask and all state changes on the main thread, the same thread HttpUtils uses for
     * its callbacks.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the singleton does not keep a finished Activity alive; it is used only to
     * decide who may stop the checks.
     */
    private WeakReference<Activity> activityRef;
    /**
     * null means not running; while checks run it holds the token sent with each request.
     */
    private String token;

    private SYCertification() {

    }

    public static SYCertification getInstance() {
        return instance;
    }

    /**
     * 开始检查，已在检查时先停止旧的
     */
    public void startCertification(Activity activity, String token) {
        // Removing pending runs first ensures a second start never leaves two polling loops.
        handler.removeCallbacks(checkTask);
        this.activityRef = new WeakReference<>(activity);
        // A null token is stored as "", because null is reserved for the stopped state and check()
        // calls equals on the sent token.
        this.token = token == null ? "" : token;
        LogUtils.i(TAG, "startCertification");
        // post rather than a direct call, so the first check also runs on the main thread.
        handler.post(checkTask);
    }

    /**
     * 停止由该activity开始的检查
     */
    public void stopCertification(Activity activity) {
        Activity started = activityRef == null ? null : activityRef.get();
        // Returns when nothing is running or when another live Activity started the checks. If the
        // starting Activity has already been collected, any caller can stop them.
        if (token == null || (started != null && started != activity)) {
            return;
        }
        LogUtils.i(TAG, "stopCertification");
        stop();
    }

    private void stop() {
        // Also cancels the run already scheduled by checkTask; clearing token makes later replies
        // fail the equals check.
        handler.removeCallbacks(checkTask);
        activityRef = null;
        token = null;
    }

    private final Runnable checkTask = new Runnable() {
        @Override
        public void run() {
            // Reads the token field at run time, so a restart with a new token is picked up on the
            // next run.
            check(token);
            // Rescheduled right after sending, without waiting for the reply, so the interval is
            // counted from each send.
            handler.postDelayed(this, INTERVAL);
        }
    };

    private void check(final String checkToken) {
        Map<String, String> map = new HashMap<>();
        // Only the token is sent; getRequestParamString's common parameters are not added here.
        map.put("token", checkToken);
        HttpUtils.doPost(SDKConfing.CERTIFICATION, map, new HttpCallBack() {
            @Override
            public void doSucess(String response) {
                // 已停止或已换成别的token，旧的回复不再处理
                if (!checkToken.equals(token)) return;
                try {
                    JSONObject json = new JSONObject(response);
                    int code = json.optInt("code");
                    if (code == 200) {
                        JSONObject data = json.optJSONObject("data");
                        // A missing realname counts as done; only an explicit 0 shows the
                        // reminder, and it repeats every interval until the reply changes.
                        if (data != null && data.optInt("realname", 1) == 0) {
                            ToastUtil.showToast("您还未完成实名认证，请尽快完成实名认证");
                        }
                    } else if (code == CODE_BAD_TOKEN) {
                        LogUtils.i(TAG, "token无效，停止检查：" + json.optString("info"));
                        // stop() runs on the main thread and removes the run scheduled earlier by
                        // checkTask, so no further request is sent.
                        stop();
                    } else {
                        LogUtils.i(TAG, "certification失败：code:" + code + "__msg:" + json.optString("info"));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, "certification数据解析错误", e);
                }
            }

            @Override
            public void doFailure(String message, int errorCode) {
                // Failures for an outdated token are dropped silently.
                if (!checkToken.equals(token)) return;
                LogUtils.e(TAG, "certification_" + message);
            }
        }, "certification");
    }
}
