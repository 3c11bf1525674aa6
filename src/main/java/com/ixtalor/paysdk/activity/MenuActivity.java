/*
 * User centre screen. onCreate inflates the layout by resource name, binds the views, wires the
 * clicks, and then requests the user's info. The bind-phone and safe-password panels expand
 * inline. Their submit buttons check the input locally, read the login token and POST. All three
 * requests share one callback that sorts replies by the tag string passed to HttpCom.POST, so the
 * tag used when sending must equal the one tested in the callback. Any code other than 1 goes to
 * ResponseCodeUtil, and token expiry also closes this screen.
 */
package com.ixtalor.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 用户中心：实名认证、钱包、绑定手机、安全密码、退出登录
 */
public class MenuActivity extends XTBaseActivity {
    private static final String TAG = "MenuActivity";
    /**
     * Title rows of the two panels; their text is rewritten to show the phone number and whether a
     * safe password is set.
     */
    private TextView tvBindPhone, tvSafePassword;
    private LinearLayout layoutBindPhone, layoutSafePassword;
    private EditText etMobile, etSafePassword, etSafePasswordAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through getLayout, not through a generated resource
        // constant.
        setContentView(getLayout("xt_activity_menu"));
        initView();
        initListener();
        // Runs last, because the reply writes into the labels that initView binds.
        getUserInfo();
    }

    private void initView() {
        tvBindPhone = findViewById(getId("xt_tv_menu_bind_phone"));
        tvSafePassword = findViewById(getId("xt_tv_menu_safe_password"));
        layoutBindPhone = findViewById(getId("xt_layout_bind_phone"));
        layoutSafePassword = findViewById(getId("xt_layout_safe_password"));
        etMobile = findViewById(getId("xt_et_mobile"));
        etSafePassword = findViewById(getId("xt_et_safe_password"));
        etSafePasswordAgain = findViewById(getId("xt_et_safe_password_again"));
    }

    private void initListener() {
        findViewById(getId("xt_tv_menu_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(getId("xt_tv_menu_auth")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, AuthenticationActivity.class));
            }
        });
        findViewById(getId("xt_tv_menu_wallet")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MenuActivity.this, WalletActivity.class));
            }
        });
        // The two inline panels open one at a time.
        tvBindPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel: visible becomes GONE, and anything else becomes VISIBLE; the
                // other panel is hidden in both cases.
                boolean show = layoutBindPhone.getVisibility() != View.VISIBLE;
                layoutBindPhone.setVisibility(show ? View.VISIBLE : View.GONE);
                layoutSafePassword.setVisibility(View.GONE);
            }
        });
        tvSafePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle as above, with the panels swapped.
                boolean show = layoutSafePassword.getVisibility() != View.VISIBLE;
                layoutSafePassword.setVisibility(show ? View.VISIBLE : View.GONE);
                layoutBindPhone.setVisibility(View.GONE);
            }
        });
        findViewById(getId("xt_tv_bind_phone")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bindPhone();
            }
        });
        findViewById(getId("xt_tv_set_safe_password")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSafePassword();
            }
        });
        findViewById(getId("xt_tv_menu_logout")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Logs out through the SDK entry point, then closes the user centre.
                XTApi.getInstance().logout();
                finish();
            }
        });
    }

    /**
     * 获取登录 token，未登录时提示并返回 null
     */
    private String getToken() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Shows a toast as a side effect, so callers just return on null without any message of
        // their own.
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return null;
        }
        return userModel.getToken();
    }

    /**
     * When not logged in, nothing is requested and the labels keep their layout text.
     */
    private void getUserInfo() {
        String token = getToken();
        if (token == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        // The tag "GetUserInfo" must match the branch in mNetWorkCallback exactly.
        HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "GetUserInfo");
    }

    private void bindPhone() {
        String mobile = etMobile.getText().toString().trim();
        // Exactly eleven digits after trimming: 12345678901 passes, while ten digits or any space
        // or dash fails.
        if (!mobile.matches("\\d{11}")) {
            ToastUtil.show(this, "请输入11位手机号");
            return;
        }
        // The input is checked before the token, so an input error is reported even when not
        // logged in.
        String token = getToken();
        if (token == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("mobile", mobile);
        HttpCom.POST(NetRequestURL.bindPhone, mNetWorkCallback, map, "bindPhone");
    }

    private void setSafePassword() {
        String password = etSafePassword.getText().toString().trim();
        String passwordAgain = etSafePasswordAgain.getText().toString().trim();
        // Exactly six digits: 123456 passes, 12345a and 1234567 fail; the format is checked before
        // the two entries are compared.
        if (!password.matches("\\d{6}")) {
            ToastUtil.show(this, "安全密码须为6位数字");
            return;
        }
        // Both entries are trimmed, so surrounding spaces do not cause a mismatch.
        if (!password.equals(passwordAgain)) {
            ToastUtil.show(this, "两次输入的安全密码不一致");
            return;
        }
        String token = getToken();
        if (token == null) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", token);
        map.put("password", password);
        HttpCom.POST(NetRequestURL.setSafePassword, mNetWorkCallback, map, "setSafePassword");
    }

    /**
     * Shared by getUserInfo, bindPhone and setSafePassword; the tag argument tells their replies
     * apart.
     */
    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                String msg = json.optString("msg");
                if (code != 1) {
                    // 1001: login expired; ResponseCodeUtil opens the login screen, so the user
                    // centre of the old session closes.
                    ResponseCodeUtil.getInstance().responseDealWith(MenuActivity.this, code, msg);
                    if (code == ResponseCodeUtil.CODE_TOKEN_INVALID) {
                        finish();
                    }
                    return;
                }
                // data may be absent, so each branch checks it for null before use.
                JSONObject data = json.optJSONObject("data");
                if (tag.equals("GetUserInfo")) {
                    // A reply with no userInfo object leaves the labels unchanged.
                    JSONObject userInfo = data == null ? null : data.optJSONObject("userInfo");
                    if (userInfo != null) {
                        showUserInfo(userInfo);
                    }
                } else if (tag.equals("bindPhone")) {
                    ToastUtil.show(MenuActivity.this, "手机绑定成功");
                    layoutBindPhone.setVisibility(View.GONE);
                    // The number shown comes from the reply data, not from the input field, and is
                    // empty when data is missing.
                    String mobile = data == null ? "" : data.optString("mobile");
                    tvBindPhone.setText("绑定手机（" + mobile + "）");
                } else if (tag.equals("setSafePassword")) {
                    ToastUtil.show(MenuActivity.this, "安全密码设置成功");
                    // The entered password is cleared from both fields once the server accepts it.
                    etSafePassword.setText("");
                    etSafePasswordAgain.setText("");
                    layoutSafePassword.setVisibility(View.GONE);
                    tvSafePassword.setText("安全密码（已设置）");
                }
            } catch (JSONException e) {
                // A reply that cannot be parsed is logged and the screen stays as it was.
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            // Every failure gets the same generic network toast; the tag is only logged.
            ToastUtil.show(MenuActivity.this, "网络异常，请稍后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    private void showUserInfo(JSONObject userInfo) {
        String mobile = userInfo.optString("mobile");
        tvBindPhone.setText(TextUtils.isEmpty(mobile) ? "绑定手机（未绑定）" : "绑定手机（" + mobile + "）");
        // Only has_password equal to 1 counts as set; a missing key reads as 0 and shows as not
        // set.
        tvSafePassword.setText(userInfo.optInt("has_password") == 1 ? "安全密码（已设置）" : "安全密码（未设置）");
    }
}
