/*
 * Acts as the game-facing entry point of the SDK, reached through one lazily created shared
 * instance. Login opens a transparent activity. Logout sends the stored token to the server,
 * clears the saved account state on success, and reports a result code to the logout callback.
 * After login, obtainConfiguration fetches real-name and anti-addiction data, saves it on
 * LoginUserModel and starts online-time polling, then shows an authentication dialog, an
 * online-timeout page or the game notice. The registered callbacks live in this singleton's
 * fields, and most requests first need a token from LoginUserModel; payment calls are handed to
 * XTPayModel.
 */
package com.ixtalor.open;

import android.content.Context;
import android.content.Intent;

import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.service.PostPiService;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * SDK对外操作类
 */
public class XTApi extends XTApiDelegate {

    //单例方式实现，方便调用
    private volatile static XTApi instance;
    /**
     * Holds the most recent non-null callback given to login; a later login(null) keeps it rather
     * than clearing it.
     */
    private XTLoginCallback loginCallback;
    private XTLogoutCallback logoutCallback;
    /**
     * Public as well as exposed through the getter, so callers can read or replace it directly.
     */
    public XTAuthenticationCallback authenticationCallback;


    /**
     * Private so that every caller goes through getInstance and shares the same callbacks.
     */
    private XTApi() {

    }

    /**
     * 获取SDK的操作类
     *
     * @return
     */
    public static XTApi getInstance() {
        // Double-checked locking: the volatile field lets threads that skip the lock see a fully
        // built instance, and the inner check stops two threads that both found null from each
        // creating one.
        if (instance == null) {
            synchronized (XTApi.class) {
                if (instance == null) {
                    instance = new XTApi();
                }
            }
        }
        return instance;
    }


    /**
     * 设置日志打印状态
     *
     * @param isDebug true打印日志输出日志，false关闭日志输出
     */
    @Override
    public void setDebug(boolean isDebug) {
        // A static flag, so it switches logging for every LogUtils caller in the process, not just
        // this object.
        LogUtils.DEBUG = isDebug;
    }


    /**
     * 设置登录的回调
     *
     * @param loginCallback 回调
     */
    public void setLoginCallback(XTLoginCallback loginCallback) {
        // Overwrites any earlier callback; passing null clears it.
        this.loginCallback = loginCallback;
    }

    /**
     * 获取登录回调
     *
     * @return 回调
     */
    public XTLoginCallback getLoginCallback() {
        return loginCallback;
    }

    /**
     * 设置退出登录的回调
     *
     * @param logoutCallback 回调
     */
    public void setLogoutCallback(XTLogoutCallback logoutCallback) {
        this.logoutCallback = logoutCallback;
    }

    /**
     * 获取退出登录回调
     *
     * @return 回调
     */
    public XTLogoutCallback getLogoutCallback() {
        return logoutCallback;
    }


    /**
     * 登录方法
     */
    @Override
    public void login() {
        // Chains to login(callback, 0), so this form keeps whatever callback was stored before and
        // uses login type 0.
        login(null);
    }


    /**
     * 登录方法
     *
     * @param loginCallback 登录的回调
     */
    @Override
    public void login(XTLoginCallback loginCallback) {
        login(loginCallback, 0);
    }


    /**
     * 登录方法
     *
     * @param loginCallback 登录的回调
     */
    @Override
    public void login(XTLoginCallback loginCallback, int type) {
        // Dismisses any dialog the delegate is showing before the login screen opens; the
        // state-loss variant lets this run even after the host has saved its state.
        super.dismissAllowingStateLoss();
        if (loginCallback != null) {
            // Only a non-null argument replaces the stored callback, so repeated calls without one
            // reuse the earlier registration.
            setLoginCallback(loginCallback);
        }
        // The login type travels to TransparencyActivity as the "type" intent extra.
        getContext().startActivity(new Intent(getContext(), TransparencyActivity.class).putExtra("type", type));
    }


    /**
     * 退出登录
     */
    @Override
    public void logout() {
        logout(null);
    }


    /**
     * 退出登录
     */
    @Override
    public void logout(final XTLogoutCallback logoutCallback) {
        if (logoutCallback != null) {
            setLogoutCallback(logoutCallback);
        }
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // With no token the user only sees a toast; no logout callback fires, so callers get no
        // result code in this case.
        if (loginUserModel == null || TextUtils.isEmpty(loginUserModel.getToken())) {
            ToastUtil.show(getContext(), "用户未登录");
            return;
        }
        Map<String, String> mParams = new HashMap<>();
        mParams.put("token", loginUserModel.getToken());
        // The last argument, "Logout", comes back as typeTag in the callback methods.
        HttpCom.POST(NetRequestURL.logout, new NetWorkCallback() {


            @Override
            public void onSuccess(String result, String typeTag) {
                // XTApi.super is needed inside the anonymous class to reach the delegate's method
                // on the enclosing instance.
                XTApi.super.dismissAllowingStateLoss();

                showFloatingBall(false);

                // Local logout happens only after the server accepts it: remove the auto-login
                // account, clear the main and sub user data, report -5, mark the player offline,
                // then stop the anti-addiction worker.
                new ConfigUtils(getContext()).remove("auto_login_account");
                LoginUserModel.getInstance().clearUserLoginInfo(getContext());
                LoginSubUserModel.getInstance().clearSubUserLoginInfo();
                XTExitResult xtExitResult = new XTExitResult();
                xtExitResult.mResultCode = -5;
                // Reads the callback from the singleton at response time, so a callback registered
                // while the request was in flight is the one notified.
                XTLogoutCallback xtLogoutCallback = XTApi.getInstance().getLogoutCallback();
                if (xtLogoutCallback != null) {
                    xtLogoutCallback.onCallback(xtExitResult);
                }
                PostPiService.getInstance().setLineStatus(PostPiService.STATUS_OFFLINE);
                closeAntiAddictionWorker();
            }

            @Override
            public void onFailure(String ex, String typeTag) {
                XTExitResult xtExitResult = new XTExitResult();
                // On failure -6 is reported and the local login state is left untouched.
                xtExitResult.mResultCode = -6;
                XTLogoutCallback xtLogoutCallback = XTApi.getInstance().getLogoutCallback();
                if (xtLogoutCallback != null) {
                    xtLogoutCallback.onCallback(xtExitResult);
                }
            }

            // A cancelled request notifies no callback.
            @Override
            public void onCancelled(Callback.CancelledException cex, String typeTag) {

            }
        }, mParams, "Logout");


    }


    /**
     * 添加认证成功回调
     *
     * @param authenticationCallback
     */
    public void setAuthenticationCallback(XTAuthenticationCallback authenticationCallback) {
        this.authenticationCallback = authenticationCallback;
    }

    public XTAuthenticationCallback getAuthenticationCallback() {
        return authenticationCallback;
    }


    /**
     * 平台配置，获取实名认证和防沉迷信息
     * 在登录回调成功之后调用
     */
    @Override
    public void obtainConfiguration() {
        // Silently does nothing without a token, so it only has an effect once login has stored
        // one.
        LoginUserModel userModel = LoginUserModel.getInstance();

        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            return;
        }
        HashMap<String, String> mParams = new HashMap<>();
        mParams.put("token", userModel.getToken());


        HttpCom.POST(NetRequestURL.newRealname_find, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String typeTag) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    // Only code 1 counts as success; any other code is just logged.
                    if (code == 1) {
                        JSONObject jsonData = jsonObject.optJSONObject("data");
                        String idcard = jsonData.optString("idcard");
                        String realname = jsonData.optString("realname");
                        String pi = jsonData.optString("pi");
                        // optInt yields 0 for missing keys, so an absent flag is treated as off.
                        int isReport = jsonData.optInt("is_report");
                        int idcardStatus = jsonData.optInt("idcard_status");
                        int visitorTimeOut = jsonData.optInt("visitor_time_out");
                        int visitors = jsonData.optInt("visitors");
                        // The server field "type" is read here. It is passed on as authType != 2.
                        int authType = jsonData.optInt("type");

                        //保存防沉迷信息
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        // Writes into the shared LoginUserModel instance, the same object whose
                        // token gated this request.
                        userModel.setIdcard(idcard);
                        userModel.setRealname(realname);
                        userModel.setPi(pi);
                        userModel.setIsReport(isReport);
                        userModel.setIdCardStatus(idcardStatus);

                        //开启在线时长轮询
                        startOnlineTimePollingTask(!idcard.isEmpty());
                        // The earlier login dialog is dismissed before one of the three follow-up
                        // screens is chosen.
                        XTApi.super.dismissAllowingStateLoss();
                        //未实名时根据idcard_status决定是否弹出实名认证
                        if (TextUtils.isEmpty(idcard)) {
                            // Example: idcard "", idcard_status 1, visitors 0, visitor_time_out 1,
                            // type 2 gives showAuthentication(false, true, false); with
                            // idcard_status 0 the notice is fetched instead. If idcard is set,
                            // visitor_time_out 1 shows the timeout page and 0 fetches the notice.
                            if (idcardStatus != 0) {
                                showAuthentication(visitors != 0, visitorTimeOut != 0, authType != 2);
                            } else {
                                getNoticeContent();
                            }
                        } else if (visitorTimeOut != 0) {
                            //页面展示在线超时
                            showOnlineTimeOut();
                        } else {
                            getNoticeContent();
                        }


                    } else {
                        // No dialog is shown on this path, so the player is neither prompted nor
                        // blocked.
                        LogUtils.e(this.getClass().getSimpleName(), "getAuthenticationStatus is fail");

                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    LogUtils.e(this.getClass().getSimpleName(), "getAuthenticationStatus is Exception");

                }
            }

            @Override
            public void onFailure(String ex, String typeTag) {
                // this.getClass() here names the anonymous callback class, not XTApi.
                LogUtils.e(this.getClass().getSimpleName(), typeTag + "onFailure" + ex);

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String typeTag) {
                LogUtils.e(this.getClass().getSimpleName(), typeTag + "onCancelled");

            }
        }, mParams, "newRealname_find");
    }


    /**
     * 获取并展示游戏公告
     */
    @Override
    protected void getNoticeContent() {
        HashMap<String, String> mParams = new HashMap<>();
        LoginUserModel loginUserModel = LoginUserModel.getInstance();
        // Unlike the other requests, a missing token does not stop this one; it is sent without
        // the token parameter.
        if (loginUserModel != null && !TextUtils.isEmpty(loginUserModel.getToken())) {
            mParams.put("token", loginUserModel.getToken());
        }
        HttpCom.POST(NetRequestURL.getGameNotice, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String typeTag) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.optInt("code");
                    String msg = jsonObject.optString("msg");
                    if (code == 1) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        String href = data.optString("href");
                        String title = data.optString("title");
                        String content = data.optString("content");
                        // A notice is shown only when href is non-empty; a title and content
                        // without href are only logged.
                        if (!TextUtils.isEmpty(href)) {
                            showNoticeDialog(title, content, href);
                        } else {
                            LogUtils.e(this.getClass().getSimpleName(), "当前游戏暂无公告！");
                        }
                    } else {
                        LogUtils.e(this.getClass().getSimpleName(), msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String ex, String typeTag) {
                LogUtils.e(this.getClass().getSimpleName(), typeTag + "onFailure" + ex);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String typeTag) {
                LogUtils.e(this.getClass().getSimpleName(), typeTag + "onCancelled");
            }
        }, mParams, "getGameNotice");


    }


    /**
     * 回传游戏角色信息
     *
     * @param roleInfo
     */
    @Override
    public void setUserPlayerCharacters(UpdateRoleInfo roleInfo) {
        LoginUserModel userModel = LoginUserModel.getInstance();
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();

        // Both the main account token and the sub-account token are required; otherwise the role
        // report is dropped without notice.
        if (userModel == null || subUserModel == null || TextUtils.isEmpty(userModel.getToken()) || TextUtils.isEmpty(subUserModel.getToken())) {
            return;
        }
        HashMap<String, String> mParams = new HashMap<>();
        // Logged at error level even though it is informational, so it goes through LogUtils.e.
        LogUtils.e(this.getClass().getSimpleName(), roleInfo.toString());
        mParams.put("token", userModel.getToken());
        mParams.put("uid", subUserModel.getUid());
        // Null role fields are sent as empty strings, so every one of the twelve role keys is
        // always present in the request.
        mParams.put("serverid", roleInfo.getServerid() == null ? "" : roleInfo.getServerid());
        mParams.put("servername", roleInfo.getServername() == null ? "" : roleInfo.getServername());
        mParams.put("roleid", roleInfo.getRoleid() == null ? "" : roleInfo.getRoleid());
        mParams.put("rolename", roleInfo.getRolename() == null ? "" : roleInfo.getRolename());
        mParams.put("rolelevel", roleInfo.getRolelevel() == null ? "" : roleInfo.getRolelevel());
        mParams.put("roleviplevel", roleInfo.getRoleviplevel() == null ? "" : roleInfo.getRoleviplevel());
        mParams.put("rolegold", roleInfo.getRolegold() == null ? "" : roleInfo.getRolegold());
        mParams.put("rolediamond", roleInfo.getRolediamond() == null ? "" : roleInfo.getRolediamond());
        mParams.put("roleprofession", roleInfo.getRoleprofession() == null ? "" : roleInfo.getRoleprofession());
        mParams.put("reincarnationlevel", roleInfo.getReincarnationlevel() == null ? "" : roleInfo.getReincarnationlevel());
        mParams.put("combat", roleInfo.getCombat() == null ? "" : roleInfo.getCombat());
        mParams.put("extend", roleInfo.getExtend() == null ? "" : roleInfo.getExtend());

        // The server reply is only logged; failure and cancellation are ignored and the caller is
        // never told the outcome.
        HttpCom.POST(NetRequestURL.setUserPlayInfo, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String typeTag) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String msg = jsonObject.optString("msg");
                    LogUtils.e(this.getClass().getSimpleName(), "区服角色信息回传：" + msg);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String ex, String typeTag) {

            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String typeTag) {

            }
        }, mParams, "setUserPlayInfo");

    }


    public void startPay(Context context, OrderInfo orderInfo, PayCallback mPayCallback) {
        // The pay flow and its result handling are left entirely to XTPayModel; the given context
        // is passed straight through.
        XTPayModel.Instance().pay(context, orderInfo, mPayCallback);
    }


    /**
     * Hands the callback to XTPayModel's patchOrder without any token check here.
     */
    public void patchOrder(PayCallback mPayCallback) {
        XTPayModel.Instance().patchOrder(mPayCallback);
    }


    public void balanceRecharge(PayCallback mPayCallback) {
        XTPayModel.Instance().patchOrder(mPayCallback);
    }
}
