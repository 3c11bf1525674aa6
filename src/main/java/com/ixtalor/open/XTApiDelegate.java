/*
 * Base class for the SDK entry point. It holds the game Activity and the state shared by the UI
 * and the timer: config loading, lifecycle tracking, real-name and notice dialogs, online-time
 * polling and the floating button. onCreate must run first, because the dialogs, the button and
 * the timeout screen all use the Activity it stores. showAuthentication, showNoticeDialog and
 * showFloatingBall do nothing once that Activity is finishing or destroyed. Lifecycle calls only
 * flip a foreground flag, which the main-thread polling runnable checks. A tick that falls while
 * in the background is parked and runs on return. Subclasses supply login, logout, config fetch
 * and the notice request that follows a successful authentication.
 */
package com.ixtalor.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.addiction.AntiAddictionDialog;
import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.SdkDomain;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.dialog.AuthenticationCustomDialog;
import com.ixtalor.paysdk.dialog.AuthenticationDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.service.PostPiService;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * XTApi 的基类: 配置、生命周期、实名认证与公告弹窗、防沉迷轮询、悬浮球
 */
public abstract class XTApiDelegate {
    private static final String TAG = "XTApiDelegate";
    // 在线时长轮询间隔
    private static final long POLLING_INTERVAL = 60 * 1000L;
    /**
     * Set on the button view so that it can be found in the decor view with findViewWithTag.
     */
    public static final String FLOATING_BALL_TAG = "xt_floating_ball";

    /**
     * Set only by onCreate and null before that; every host lookup below starts from it.
     */
    private Activity activity;
    private XTOnlineTimeCallback onlineTimeCallback;
    // 本类弹出的对话框, dismissAllowingStateLoss 时统一关闭
    private final List<XTBaseDialog> dialogs = new ArrayList<>();
    /**
     * Bound to the main looper, so pollingTask always runs on the main thread, whichever thread
     * posts it.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    // 游戏界面是否在前台; 未收到生命周期时按前台处理
    private boolean foreground = true;
    /**
     * True from startOnlineTimePollingTask until closeAntiAddictionWorker; pollingTask returns at
     * once while it is false.
     */
    private boolean polling;
    // 后台期间到点的轮询, 回到前台时立即补上
    private boolean pollWaiting;
    // 每次关闭轮询加一, 关闭前发出的请求结果被丢弃
    private int pollingRound;

    /**
     * The button view this class added, or null when none is attached.
     */
    private TextView floatingBall;

    public abstract void setDebug(boolean isDebug);

    public abstract void login();

    public abstract void login(XTLoginCallback loginCallback);

    public abstract void login(XTLoginCallback loginCallback, int type);

    public abstract void logout();

    public abstract void logout(XTLogoutCallback logoutCallback);

    public abstract void obtainConfiguration();

    protected abstract void getNoticeContent();

    public abstract void setUserPlayerCharacters(UpdateRoleInfo roleInfo);

    /**
     * 读取 assets 中的渠道配置 (server、game_id 等); 读取失败抛出 IllegalStateException
     */
    public void setOption(Context context, String assetName) {
        // Missing keys do not fail here, because optString yields an empty string; only an
        // unreadable asset or content that is not valid JSON throws.
        JSONObject config;
        try {
            config = new JSONObject(readAsset(context, assetName));
        } catch (IOException | JSONException e) {
            // The checked exceptions are turned into an unchecked one with the cause kept, so
            // callers get a single failure type.
            throw new IllegalStateException("XT config " + assetName + " unreadable", e);
        }
        SdkDomain domain = SdkDomain.getInstance();
        domain.setGame_id(config.optString("game_id"));
        domain.setGame_name(config.optString("game_name"));
        domain.setPromoteId(config.optString("promote_id"));
        domain.setPromote_account(config.optString("promote_account"));
        // The server address goes into NetRequestURL, which the requests below use.
        NetRequestURL.init(config.optString("server"));
    }

    private static String readAsset(Context context, String assetName) throws IOException {
        // try-with-resources closes the asset stream even when a read throws.
        try (InputStream in = context.getAssets().open(assetName)) {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            // Bytes are collected in 1 KB chunks and decoded as UTF-8 only once all of them are
            // in, so a multi-byte character split across two chunks still decodes correctly.
            byte[] chunk = new byte[1024];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return new String(buffer.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * This must be called before any dialog, floating-button or timeout method; until then those
     * methods have no host.
     */
    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    /**
     * onCreate 传入的游戏 Activity
     */
    public Context getContext() {
        return activity;
    }

    /**
     * onStart, onRestart and onResume mark the game as foreground; onPause and onStop mark it as
     * background.
     */
    public void onStart() {
        setForeground(true);
    }

    public void onRestart() {
        setForeground(true);
    }

    public void onResume() {
        setForeground(true);
    }

    public void onPause() {
        setForeground(false);
    }

    public void onStop() {
        setForeground(false);
    }

    public void onDestroy() {
        // Polling stops before the offline status is reported, so no further tick can query.
        closeAntiAddictionWorker();
        showFloatingBall(false);
        // 对话框随 Activity 一起销毁
        dialogs.clear();
        // Reports the offline line status through PostPiService.
        PostPiService.getInstance().setLineStatus(PostPiService.STATUS_OFFLINE);
    }

    /**
     * If a tick was parked while in the background, returning to the foreground posts it at once,
     * and it then reschedules itself every 60 s from that point.
     */
    private void setForeground(boolean foreground) {
        this.foreground = foreground;
        if (foreground && polling && pollWaiting) {
            pollWaiting = false;
            handler.post(pollingTask);
        }
    }

    public void setOnlineTimeCallback(XTOnlineTimeCallback onlineTimeCallback) {
        this.onlineTimeCallback = onlineTimeCallback;
    }

    /**
     * 关闭本类弹出的所有对话框
     */
    public void dismissAllowingStateLoss() {
        // A dismiss that throws is logged and the loop moves on; the list is cleared afterwards in
        // every case.
        for (XTBaseDialog dialog : dialogs) {
            try {
                dialog.dismissAllowingStateLoss();
            } catch (IllegalStateException e) {
                LogUtils.e(TAG, "dismiss failed", e);
            }
        }
        dialogs.clear();
    }

    /**
     * 实名认证弹窗
     *
     * @param visitors       是否允许游客模式
     * @param visitorTimeOut 游客时长是否已用完
     * @param force          是否强制实名
     */
    public void showAuthentication(final boolean visitors, final boolean visitorTimeOut, final boolean force) {
        // No dialog is shown without a live host Activity.
        Activity host = usableActivity();
        if (host == null) {
            return;
        }
        // The builder's show may return null; only a returned dialog is tracked for
        // dismissAllowingStateLoss.
        AuthenticationDialog dialog = new AuthenticationDialog.Builder()
                .setAuthenticationListener(new AuthenticationDialog.AuthenticationListener() {
                    @Override
                    public void authenticationSuccess() {
                        // Success closes every tracked dialog, then asks the subclass for the
                        // notice content.
                        dismissAllowingStateLoss();
                        getNoticeContent();
                    }

                    @Override
                    public void authenticationFailure() {
                        // The same three flags are passed on, so a retry from the failure dialog
                        // reopens authentication in the same mode.
                        showAuthenticationFailure(visitors, visitorTimeOut, force);
                    }
                })
                .show(host, host.getFragmentManager());
        if (dialog != null) {
            dialogs.add(dialog);
        }
    }

    /**
     * 实名认证失败: 左键重新认证; 右键可用游客模式时进入游戏, 否则退出登录
     */
    private void showAuthenticationFailure(final boolean visitors, final boolean visitorTimeOut, final boolean force) {
        Activity host = usableActivity();
        if (host == null) {
            return;
        }
        // Visitor mode needs visitors true, visitorTimeOut false and force false; e.g. true,
        // false, false offers guest entry, while any timeout or force makes the right button log
        // out.
        final boolean visitorMode = visitors && !visitorTimeOut && !force;
        Bundle bundle = new Bundle();
        bundle.putString(AuthenticationCustomDialog.EXTRA_TITLE, host.getString(XTInflaterUtils.getString(host, "xt_string_auth_failure")));
        bundle.putString(AuthenticationCustomDialog.EXTRA_MESSAGE, host.getString(XTInflaterUtils.getString(host, "xt_string_auth_failure_content")));
        bundle.putString(AuthenticationCustomDialog.EXTRA_LEFT_BUTTON, "返回实名认证");
        bundle.putString(AuthenticationCustomDialog.EXTRA_RIGHT_BUTTON, visitorMode ? "进入游客模式" : "退出登录");
        bundle.putInt(AuthenticationCustomDialog.EXTRA_BUTTON_TYPE, AuthenticationCustomDialog.TYPE_BUTTON_2);
        final AuthenticationCustomDialog dialog = new AuthenticationCustomDialog();
        // The dialog is shown and tracked before its button listeners are attached.
        dialog.showDialog(host.getFragmentManager(), AuthenticationCustomDialog.class.getSimpleName(), bundle);
        dialogs.add(dialog);
        dialog.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left button closes only this dialog, then reopens authentication with the
                // same flags.
                dialog.dismissAllowingStateLoss();
                showAuthentication(visitors, visitorTimeOut, force);
            }
        });
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right button closes every tracked dialog first, then either shows the notice
                // or logs out.
                dismissAllowingStateLoss();
                if (visitorMode) {
                    getNoticeContent();
                } else {
                    logout();
                }
            }
        });
    }

    /**
     * 游戏公告: 内容按 HTML 显示, 末尾附公告链接
     */
    public void showNoticeDialog(String title, String content, String href) {
        Activity host = usableActivity();
        if (host == null) {
            return;
        }
        // A null content is treated as empty, so the message may consist of the link alone.
        StringBuilder message = new StringBuilder(content == null ? "" : content);
        if (!TextUtils.isEmpty(href)) {
            // The link is HTML-escaped before it goes into the anchor, so a quote or & cannot
            // break the markup; e.g. a?x=1&y=2 becomes a?x=1&amp;y=2.
            String link = android.text.TextUtils.htmlEncode(href);
            message.append("<br/><a href=\"").append(link).append("\">").append(link).append("</a>");
        }
        Bundle bundle = new Bundle();
        bundle.putInt(AuthenticationCustomDialog.EXTRA_BUTTON_TYPE, AuthenticationCustomDialog.TYPE_BUTTON_1);
        bundle.putString(AuthenticationCustomDialog.EXTRA_TITLE, title);
        bundle.putString(AuthenticationCustomDialog.EXTRA_MESSAGE, message.toString());
        bundle.putBoolean(AuthenticationCustomDialog.EXTRA_MESSAGE_TYPE, true);
        bundle.putString(AuthenticationCustomDialog.EXTRA_CENTER_BUTTON, "知道了");
        final AuthenticationCustomDialog dialog = new AuthenticationCustomDialog();
        // The dialog is shown under its own tag name and added to the tracked list, so
        // dismissAllowingStateLoss closes it too.
        dialog.showDialog(host.getFragmentManager(), "XTNoticeDialog", bundle);
        dialogs.add(dialog);
        dialog.setCenterListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 在线时长已用完: 打开防沉迷提示界面
     */
    public void showOnlineTimeOut() {
        // Uses the stored Activity directly, so onCreate must have run first.
        activity.startActivity(new Intent(activity, AntiAddictionDialog.class));
    }

    /**
     * 开启在线时长轮询: 立即查询一次, 之后每 60 秒一次 (仅在前台时), 并上报上线
     */
    public void startOnlineTimePollingTask(boolean isRealName) {
        // Closing first bumps pollingRound and removes any queued tick, so a second start leaves a
        // single tick chain and drops replies to earlier requests.
        closeAntiAddictionWorker();
        // isRealName is only logged; polling behaves the same either way.
        LogUtils.i(TAG, "startOnlineTimePollingTask isRealName=" + isRealName);
        polling = true;
        PostPiService.getInstance().setLineStatus(PostPiService.STATUS_ONLINE);
        // post rather than postDelayed, so the first query runs right away and later ones follow
        // every 60 s.
        handler.post(pollingTask);
    }

    public void closeAntiAddictionWorker() {
        polling = false;
        pollWaiting = false;
        // Requests already sent carry the old round, so their replies no longer match and are
        // ignored.
        pollingRound++;
        // Removes a tick that is already queued; the polling flag stops any tick that still runs.
        handler.removeCallbacks(pollingTask);
    }

    private final Runnable pollingTask = new Runnable() {
        @Override
        public void run() {
            // A tick that runs after polling has stopped does nothing and does not reschedule.
            if (!polling) {
                return;
            }
            // While in the background the tick neither queries nor reschedules, so ticks never
            // pile up; setForeground resumes the chain.
            if (!foreground) {
                pollWaiting = true;
                return;
            }
            // The request carries the current round so that a reply arriving after a close can be
            // recognised.
            requestOnlineTime(pollingRound);
            // The next tick is scheduled whatever the outcome of this request.
            handler.postDelayed(this, POLLING_INTERVAL);
        }
    };

    private void requestOnlineTime(final int round) {
        Map<String, String> params = new HashMap<>();
        params.put("token", LoginUserModel.getInstance().getToken());
        HttpCom.POST(NetRequestURL.getUserIndulgeNew, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                // A stale round means polling was closed or restarted after this request was sent.
                if (round != pollingRound) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    JSONObject data = json.optJSONObject("data");
                    // An outer code of 1 with a data object means success; the inner data code is
                    // the online-time status.
                    if (code == 1 && data != null) {
                        onOnlineTimeStatus(data.optInt("code"));
                    } else if (code == ResponseCodeUtil.CODE_TOKEN_INVALID) {
                        ResponseCodeUtil.getInstance().responseDealWith(activity, code, json.optString("msg"));
                    } else {
                        LogUtils.e(TAG, tag + " code " + code + ": " + json.optString("msg"));
                    }
                } catch (JSONException e) {
                    LogUtils.e(TAG, tag + " bad answer", e);
                }
            }

            @Override
            public void onFailure(String ex, String tag) {
                // A failed request is only logged; the next tick tries again.
                LogUtils.e(TAG, tag + " onFailure: " + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.e(TAG, tag + " onCancelled");
            }
        }, params, "getUserIndulgeNew");
    }

    /**
     * 0 不限制, 1 限制收益, 2 超过防沉迷时间, 3 疲劳时间; 2、3 停止轮询并提示下线
     */
    private void onOnlineTimeStatus(int status) {
        // The game's callback is told the status before any stop, for every status value.
        if (onlineTimeCallback != null) {
            onlineTimeCallback.onlineTimeStatus(status);
        }
        // Statuses 2 and 3 end polling and open the timeout screen; 0 and 1 keep it running.
        if (status == 2 || status == 3) {
            closeAntiAddictionWorker();
            showOnlineTimeOut();
        }
    }

    /**
     * 游戏界面左上角的悬浮球 "我的", 点击打开用户中心; false 时移除
     */
    public void showFloatingBall(boolean show) {
        if (!show) {
            removeFloatingBall();
            return;
        }
        Activity host = usableActivity();
        if (host == null) {
            return;
        }
        ViewGroup decor = (ViewGroup) host.getWindow().getDecorView();
        // If the current decor view already holds the button, nothing is added, so repeated calls
        // do not stack buttons.
        if (floatingBall != null && floatingBall.getParent() == decor) {
            return;
        }
        // Otherwise the old button is taken off any other parent before a new one is built.
        removeFloatingBall();
        // Sizes are in dp scaled by density; at 2.0 the button is 96 px square, placed 16 px from
        // the left and 96 px from the top.
        float density = host.getResources().getDisplayMetrics().density;
        int size = (int) (48 * density);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.START);
        params.leftMargin = (int) (8 * density);
        params.topMargin = (int) (48 * density);
        floatingBall = createFloatingBall(host);
        decor.addView(floatingBall, params);
    }

    private TextView createFloatingBall(Activity host) {
        TextView ball = new TextView(host);
        ball.setTag(FLOATING_BALL_TAG);
        ball.setText("我的");
        ball.setTextColor(Color.WHITE);
        ball.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        ball.setGravity(Gravity.CENTER);
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        background.setColor(0xCCFF7A00);
        ball.setBackground(background);
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the user centre from the button's own context.
                v.getContext().startActivity(new Intent(v.getContext(), MenuActivity.class));
            }
        });
        return ball;
    }

    private void removeFloatingBall() {
        // A button that was never attached, or was already removed, has no ViewGroup parent; the
        // field is cleared either way.
        if (floatingBall != null && floatingBall.getParent() instanceof ViewGroup) {
            ((ViewGroup) floatingBall.getParent()).removeView(floatingBall);
        }
        floatingBall = null;
    }

    private Activity usableActivity() {
        // Null when onCreate has not run, or when the Activity is finishing or destroyed.
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return null;
        }
        return activity;
    }
}
