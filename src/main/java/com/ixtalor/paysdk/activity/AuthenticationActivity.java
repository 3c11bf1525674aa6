/*
 * Collects a real name and ID number, checks them locally, and posts them with the stored login
 * token to the verification endpoint. The reply comes back through mNetWorkCallback. On code 1,
 * the entry panel is swapped for a read-only panel that shows the server's values, the user
 * singleton is updated, and a result with code 2 goes to the callback registered on XTApi. A non-1
 * code, unparsable JSON, a network failure or a cancellation each report code -2 through
 * authenticationFail. The two text watchers keep realName and idCard in step with the fields, so
 * the click handler reads the latest trimmed text.
 */
package com.ixtalor.paysdk.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.open.XTApi;
import com.ixtalor.open.XTAuthenticationCallback;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

public class AuthenticationActivity extends XTBaseActivity  {
    public static final String TAG = "AuthenticationActivity";
    private EditText etRealName;
    private EditText etIdCard;
    private TextView tvNext, tvBack, tvVerifiedRealName, tvVerifiedIdCard;
    private String realName, idCard;
    private LinearLayout lldoAuth, llisAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面加载
        setContentView(getLayout("xt_activity_authentication"));
        etRealName = findViewById(getId("xt_et_real_name"));
        etIdCard = findViewById(getId("xt_et_id_card"));
        tvNext = findViewById(getId("xt_tv_next"));
        tvBack = findViewById(getId("xt_authentication_back"));
        lldoAuth = findViewById(getId("xt_authentication_first"));
        llisAuth = findViewById(getId("xt_authentication_two"));
        tvVerifiedRealName = findViewById(getId("xt_tv_verified_real_name"));
        tvVerifiedIdCard = findViewById(getId("xt_tv_verified_id_card"));
        // Seeds the fields with the current text so they are never null before typing; an
        // untouched form yields "" and is stopped by the first empty check.
        realName = etRealName.getText().toString().trim();
        idCard = etIdCard.getText().toString().trim();

        // The entry panel starts visible and the verified panel hidden; the success branch of the
        // callback reverses this.
        lldoAuth.setVisibility(View.VISIBLE);
        llisAuth.setVisibility(View.GONE);

        etRealName.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                // Runs after every edit, so realName always holds the current trimmed text; input
                // made only of spaces becomes "" and counts as empty.
                realName = etRealName.getText().toString().trim();
            }
        });

        etIdCard.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            public void afterTextChanged(Editable s) {
                idCard = etIdCard.getText().toString().trim();
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty name, name format, empty ID, ID format. The first
                // failure shows a toast and returns, so no request is sent.
                if ("".equals(realName)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入真实姓名");
                    return;
                }
                if (!Utils.isLegalName(realName)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入正确真实姓名");
                    return;
                }
                if ("".equals(idCard)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入证件号码");
                    return;
                }

                if (!Utils.isLegalId(idCard)) {
                    ToastUtil.show(AuthenticationActivity.this, "请输入正确的证件号码");
                    return;
                }
                LoginUserModel userInfo = LoginUserModel.getInstance();
                // With no login model or an empty token, the click does nothing: no toast, no
                // request and no callback.
                if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
                    HashMap<String, String> par = new HashMap<>();
                    par.put("realname", realName);
                    par.put("idcard", idCard);
                    par.put("token", userInfo.getToken());
                    // The "verified" tag is how onSuccess picks out this reply, so it must match
                    // the check there.
                    HttpCom.POST(NetRequestURL.userVerified, mNetWorkCallback, par, "verified");
                }

            }
        });
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            if (tag.equals("verified")){
                try {
                    JSONObject json = new JSONObject(result);
                    // data is read before the code is checked but is only used on the success
                    // branch.
                    JSONObject data = json.optJSONObject("data");
                    int code = json.optInt("code");
                    if (code == 1) {
                        // These locals shadow the fields; the panel and model get the values
                        // echoed by the server, not the typed ones.
                        String realName = data.optString("realname");
                        String idCard = data.optString("idcard");
                        ToastUtil.show(AuthenticationActivity.this,"认证成功");
                        tvVerifiedRealName.setText(realName);
                        tvVerifiedIdCard.setText(idCard);
                        LoginUserModel.getInstance().setIdcard(idCard);
                        LoginUserModel.getInstance().setRealname(realName);
                        lldoAuth.setVisibility(View.GONE);
                        llisAuth.setVisibility(View.VISIBLE);
                        XTUserResult loginUserResult = new XTUserResult();
                        loginUserResult.setIdCard(idCard);
                        loginUserResult.setRealName(realName);
                        // Token, uid and nickname come from LoginSubUserModel, although the
                        // request itself used LoginUserModel's token.
                        loginUserResult.setToken(LoginSubUserModel.getInstance().getToken());
                        loginUserResult.setUid(LoginSubUserModel.getInstance().getUid());
                        loginUserResult.setNickname(LoginSubUserModel.getInstance().getNickname());
                        // Code 2 marks success to the listener; authenticationFail sends -2.
                        loginUserResult.setCode(2);
                        XTAuthenticationCallback authenticationCallback = XTApi.getInstance().getAuthenticationCallback();
                        if (null != authenticationCallback) {
                            authenticationCallback.onCallback(loginUserResult);
                        }


                    } else {
                        lldoAuth.setVisibility(View.VISIBLE);
                        llisAuth.setVisibility(View.GONE);
                        String msg = json.optString("msg");
                        // A token-invalid code is passed to ResponseCodeUtil's shared handler
                        // instead of the failure toast; either way the failure callback still
                        // fires below.
                        if (code == ResponseCodeUtil.CODE_TOKEN_INVALID){
                            ResponseCodeUtil.getInstance().responseDealWith(AuthenticationActivity.this,code,msg);
                        }else {
                            ToastUtil.show(AuthenticationActivity.this,"认证失败:"+msg);
                        }

                        authenticationFail();
                    }

                } catch (JSONException e) {
                    authenticationFail();
                    e.printStackTrace();
                }

            }


        }

        // Network failure and cancellation also report -2, so the listener hears back even when no
        // reply arrives.
        @Override
        public void onFailure(String ex, String tag) {
            authenticationFail();
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            authenticationFail();
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    /**
     * Builds a result with empty name and ID and code -2, leaving token, uid and nickname unset,
     * and hands it to the XTApi callback if one is registered.
     */
    private void authenticationFail(){

        XTUserResult loginUserResult = new XTUserResult();
        loginUserResult.setIdCard("");
        loginUserResult.setRealName("");
        loginUserResult.setCode(-2);
        XTAuthenticationCallback authenticationCallback = XTApi.getInstance().getAuthenticationCallback();
        if (null != authenticationCallback){
            authenticationCallback.onCallback(loginUserResult);
        }
    }


}
