/*
 * Runs the channel login screen. In onCreate it reads a saved JSON record with an account and a
 * token. When both fields are present it hides the form and posts a token login. Otherwise it
 * shows the account and password form, whose login and register buttons post to their own URLs.
 * Every request goes through request and one shared callback, which uses the tag to tell the three
 * requests apart. Success fills the login singletons, saves the account and token for the next
 * start, reports the sub account to the game's login callback and closes the screen. Failures
 * report code -1 to that same callback.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.open.XTApi;
import com.ixtalor.open.XTLoginCallback;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.ChannelAndGameInfo;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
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
 * 渠道登录界面：账号密码登录、注册，保存过账号时直接自动登录
 */
public class TransparencyActivity extends XTBaseActivity {
    private static final String TAG = "TransparencyActivity";
    /**
     * Config key for a JSON string of the form {"account": ..., "token": ...}. loginSuccess writes
     * it, onCreate reads it, and it is removed when the server rejects an auto login.
     */
    private static final String AUTO_LOGIN_ACCOUNT = "auto_login_account";
    private static final String TAG_LOGIN = "login";
    private static final String TAG_REGISTER = "register";
    /**
     * Request tag for the token login. onSuccess and onFailure check it to return to the form
     * instead of leaving the user on the auto-login text.
     */
    private static final String TAG_AUTO_LOGIN = "autoLogin";

    private LinearLayout layoutLogin;
    private TextView tvAutoLogin;
    private EditText etAccount;
    private EditText etPassword;
    /**
     * The account of the request in flight; it becomes LoginUserModel's username on success.
     */
    private String account = "";
    // 请求进行中，忽略重复点击
    private boolean isRequesting = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_transparency"));
        layoutLogin = findViewById(getId("xt_layout_login"));
        tvAutoLogin = findViewById(getId("xt_tv_auto_login"));
        etAccount = findViewById(getId("xt_et_account"));
        etPassword = findViewById(getId("xt_et_password"));

        findViewById(getId("xt_tv_login")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(NetRequestURL.login, TAG_LOGIN);
            }
        });
        findViewById(getId("xt_tv_register")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit(NetRequestURL.register, TAG_REGISTER);
            }
        });

        // A saved account logs in at once with its token; the form only shows when there is none.
        String saved = new ConfigUtils(this).get(AUTO_LOGIN_ACCOUNT);
        String savedAccount = "";
        String savedToken = "";
        // Only a non-empty value is parsed. A value that is not JSON is logged and counts as no
        // saved account, so the form is shown.
        if (!TextUtils.isEmpty(saved)) {
            try {
                JSONObject json = new JSONObject(saved);
                savedAccount = json.optString("account");
                savedToken = json.optString("token");
            } catch (JSONException e) {
                LogUtils.e(TAG, "auto_login_account is not JSON: " + saved);
            }
        }
        // optString gives "" for a missing key, so a record such as {"account":"a"} with no token
        // falls through to the form.
        if (!TextUtils.isEmpty(savedAccount) && !TextUtils.isEmpty(savedToken)) {
            autoLogin(savedAccount, savedToken);
        } else {
            showForm();
        }
    }

    private void showForm() {
        tvAutoLogin.setVisibility(View.GONE);
        layoutLogin.setVisibility(View.VISIBLE);
    }

    /**
     * Swaps the form for the auto-login text, then posts the saved account and token to the same
     * login URL as the manual login. Only the tag marks it as an auto login.
     */
    private void autoLogin(String savedAccount, String savedToken) {
        layoutLogin.setVisibility(View.GONE);
        tvAutoLogin.setVisibility(View.VISIBLE);
        Map<String, String> params = new HashMap<>();
        params.put("account", savedAccount);
        params.put("token", savedToken);
        request(NetRequestURL.login, params, savedAccount, TAG_AUTO_LOGIN);
    }

    /**
     * 账号密码登录或注册
     */
    private void submit(String url, String tag) {
        // A tap while a POST is pending is dropped. The flag is cleared at the start of each of
        // the three callbacks.
        if (isRequesting) {
            return;
        }
        // The account is trimmed but the password is sent exactly as typed. An empty field shows a
        // toast and sends nothing.
        String inputAccount = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (TextUtils.isEmpty(inputAccount)) {
            ToastUtil.show(this, "请输入账号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastUtil.show(this, "请输入密码");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("account", inputAccount);
        params.put("password", password);
        request(url, params, inputAccount, tag);
    }

    /**
     * Shared last step for all three requests. It adds game_id and promote_id from the
     * ChannelAndGameInfo singleton to the caller's map. It stores the account before the POST, so
     * loginSuccess and the auto-login fallback read the account of this request.
     */
    private void request(String url, Map<String, String> params, String requestAccount, String tag) {
        ChannelAndGameInfo info = ChannelAndGameInfo.getInstance();
        params.put("game_id", info.getGameId());
        params.put("promote_id", info.getChannelId());
        account = requestAccount;
        isRequesting = true;
        HttpCom.POST(url, mNetWorkCallback, params, tag);
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            // The flag is cleared before the isFinishing check, so a response that arrives after
            // Back still ends the pending state.
            isRequesting = false;
            // 界面已关闭（返回键已报告登录失败）
            if (isFinishing()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                JSONObject data = json.optJSONObject("data");
                // Success needs both code 1 and a data object. For example, {"code":1} with no
                // data takes one of the failure branches.
                if (code == 1 && data != null) {
                    loginSuccess(data);
                } else if (tag.equals(TAG_AUTO_LOGIN)) {
                    // 保存的登录已失效：清除后显示登录表单
                    new ConfigUtils(TransparencyActivity.this).remove(AUTO_LOGIN_ACCOUNT);
                    // The server's msg is shown when present, otherwise a default text.
                    ToastUtil.show(TransparencyActivity.this, TextUtils.isEmpty(msg) ? "登录已失效，请重新登录" : msg);
                    // Refills the account field with the saved account, so the user only has to
                    // type the password.
                    etAccount.setText(account);
                    showForm();
                } else {
                    // The form stays open so the user may retry.
                    ToastUtil.show(TransparencyActivity.this, TextUtils.isEmpty(msg) ? "登录失败" : msg);
                    // Reports -1 to the game while the form stays on screen.
                    loginFail();
                }
            } catch (JSONException e) {
                // Catches both a malformed response and the JSONException that loginSuccess throws
                // when data has no "sub" object. Unlike a rejected auto login, this path keeps the
                // saved record.
                e.printStackTrace();
                ToastUtil.show(TransparencyActivity.this, "登录失败");
                // The form is shown here because an auto login may have hidden it.
                showForm();
                loginFail();
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            isRequesting = false;
            if (isFinishing()) {
                return;
            }
            // Every network failure gets this toast, whatever the tag.
            ToastUtil.show(TransparencyActivity.this, "网络异常，请稍后重试");
            // An auto login that could not reach the server keeps its saved value; the form lets
            // the user retry by hand.
            if (tag.equals(TAG_AUTO_LOGIN)) {
                etAccount.setText(account);
                showForm();
            }
            // The game gets -1 for every tag, even though the form stays open for a retry.
            loginFail();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
            isRequesting = false;
            if (isFinishing()) {
                return;
            }
            // A cancelled request of any tag brings back the form and reports failure.
            showForm();
            loginFail();
        }
    };

    /**
     * The top-level token and the request's account go into LoginUserModel. The "sub" object fills
     * LoginSubUserModel.
     */
    private void loginSuccess(JSONObject data) throws JSONException {
        String token = data.optString("token");
        LoginUserModel userModel = LoginUserModel.getInstance();
        userModel.setToken(token);
        userModel.setUsername(account);

        // getJSONObject throws when "sub" is missing. onSuccess catches this and treats it as a
        // failed login.
        JSONObject sub = data.getJSONObject("sub");
        LoginSubUserModel subUserModel = LoginSubUserModel.getInstance();
        subUserModel.setUid(sub.optString("uid"));
        subUserModel.setToken(sub.optString("token"));
        subUserModel.setNickname(sub.optString("nickname"));

        // 保存自动登录账号
        JSONObject saved = new JSONObject();
        // The top-level token is saved, not the sub token, and autoLogin later sends this token
        // back.
        saved.put("account", account);
        saved.put("token", token);
        new ConfigUtils(this).put(AUTO_LOGIN_ACCOUNT, saved.toString());

        // The game gets the sub account, which is the one its orders and roles belong to.
        XTUserResult userResult = new XTUserResult();
        userResult.setCode(1);
        userResult.setUid(subUserModel.getUid());
        userResult.setToken(subUserModel.getToken());
        userResult.setNickname(subUserModel.getNickname());
        // The id card and real name come from LoginUserModel, which this method does not set, so
        // they are whatever values the model already holds.
        userResult.setIdCard(userModel.getIdcard());
        userResult.setRealName(userModel.getRealname());
        XTLoginCallback loginCallback = XTApi.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onFinish(userResult);
        }
        // After the result is reported, the floating ball is shown, configuration is requested and
        // the screen closes.
        XTApi.getInstance().showFloatingBall(true);
        XTApi.getInstance().obtainConfiguration();
        finish();
    }

    /**
     * 登录失败回调 code -1
     */
    private void loginFail() {
        // The failure result carries only code -1, with no uid or token.
        XTUserResult userResult = new XTUserResult();
        userResult.setCode(-1);
        // With no callback registered, nothing is reported.
        XTLoginCallback loginCallback = XTApi.getInstance().getLoginCallback();
        if (loginCallback != null) {
            loginCallback.onFinish(userResult);
        }
    }

    @Override
    public void onBackPressed() {
        // Closing the login screen is a failed login for the game, so it can call login again.
        loginFail();
        super.onBackPressed();
    }
}
