/*
 * Collects a real name and an ID card number, submits them for identity verification and reports
 * the outcome to an AuthenticationListener. The submit button runs postAuthentication, which
 * checks the inputs and the login token and posts them with the tag "UserPi"; mNetWorkCallback
 * then handles the reply. Reply code 1 stores the details on LoginUserModel, passes an
 * XTUserResult to the login callback, dismisses the dialog and reports success. The token-invalid
 * code goes to ResponseCodeUtil, while any other code, a parse error, or a failed or cancelled
 * request dismisses the dialog and reports failure. Builder creates the dialog and adds it under
 * the class's simple name.
 */
package com.ixtalor.paysdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixtalor.open.XTApi;
import com.ixtalor.open.XTLoginCallback;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 完善信息
 */
@SuppressLint("ValidFragment")
public class AuthenticationDialog extends XTBaseDialog {

    private final static String TAG = "AuthenticationConfirmDialog";

    private TextView etName;//姓名
    private TextView etCard;//身份证号
    private TextView tvSubmit;//提交

    /**
     * These are kept on the instance so that the reply handler stores exactly the values that were
     * submitted.
     */
    private String realname;//真实姓名
    private String idcard;//身份证号
    private AuthenticationListener authenticationListener;
    /**
     * This is replaced by getActivity() once the view exists, so toasts and the token-invalid
     * handling use the hosting activity.
     */
    private Context mContext;

    /**
     * The context is used for toasts and, for reply code 1001, cast to Activity, so callers pass
     * an Activity. A dialog that the system restores takes its activity when its view is created.
     */
    public AuthenticationDialog() {
    }

    @SuppressLint("ValidFragment")
    public AuthenticationDialog(Context context) {
        super();
        mContext = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayout("xt_dialog_authentication"), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        mContext = getActivity();
        etName = view.findViewById(getId("xt_tv_name"));
        etCard = view.findViewById(getId("xt_tv_card"));
        tvSubmit = view.findViewById(getId("xt_tv_confirm_submit"));
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                postAuthentication();
            }
        });

        view.findViewById(getId("xt_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the back view calls neither listener method.
                dismissAllowingStateLoss();
            }
        });
    }

    /**
     * 实名认证
     */
    private void postAuthentication() {
        // Both inputs are trimmed first, so input made only of spaces counts as empty.
        realname = etName.getText().toString().trim();
        idcard = etCard.getText().toString().trim();
        if (TextUtils.isEmpty(realname)) {
            ToastUtil.show(mContext, "姓名不能为空！");
            return;
        }

        if (TextUtils.isEmpty(idcard)) {
            ToastUtil.show(mContext, "身份证号不能为空！");
            return;
        }

        // Each failed input check shows a toast and sends nothing.
        if (!Utils.isLegalId(idcard)) {
            ToastUtil.show(mContext, "请输入正确的证件号码");
            return;
        }

        LoginUserModel userInfo = LoginUserModel.getInstance();
        // Without a main-user token the method returns with no toast and no listener call, so the
        // dialog stays open.
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken())) {
            return;
        }

        HashMap<String, String> map = new HashMap<>();
        map.put("realname", realname);
        map.put("idcard", idcard);
        map.put("token", userInfo.getToken());
        // The tag "UserPi" is what onSuccess matches to recognize this reply.
        HttpCom.POST(NetRequestURL.getUserPi, mNetWorkCallback, map, "UserPi");

    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            // Replies under any other tag are only logged.
            if (tag.equals("UserPi")) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        int real_status = data.optInt("real_status");
                        String pi = data.optString("pi");
                        int data_code = data.optInt("data_code");
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        userModel.setIdcard(idcard);
                        userModel.setRealname(realname);
                        userModel.setUserMode("");
                        // pi is written only when the reply carries a non-empty one, so an earlier
                        // value survives an empty field.
                        if (!TextUtils.isEmpty(pi)) {
                            userModel.setPi(pi);
                        }
                        XTUserResult xtUserResult = new XTUserResult();
                        xtUserResult.setIdCard(idcard);
                        xtUserResult.setRealName(realname);
                        // The result mixes the ID details typed here with the sub user's token,
                        // uid and nickname, and is sent with code 2.
                        xtUserResult.setToken(LoginSubUserModel.getInstance().getToken());
                        xtUserResult.setUid(LoginSubUserModel.getInstance().getUid());
                        xtUserResult.setNickname(LoginSubUserModel.getInstance().getNickname());
                        xtUserResult.setCode(2);
                        XTLoginCallback loginCallback = XTApi.getInstance().getLoginCallback();
                        if (null != loginCallback) {
                            loginCallback.onFinish(xtUserResult);
                        }
                        // Success, like each failure path except the token-invalid code, dismisses
                        // the dialog before the listener is told.
                        dismissAllowingStateLoss();
                        if (authenticationListener != null) {
                            authenticationListener.authenticationSuccess();
                        }

                        LogUtils.i(TAG, "省份证 认证成功:");
                        // real_status only changes the log line; the success steps above have
                        // already run, whatever its value.
                        if (real_status == 0) {
                            LogUtils.i(TAG, "中信部 认证成功:");
                        } else if (1 == real_status) {
                            LogUtils.i(TAG, "中信部 认证中:");
                        } else {
                            LogUtils.i(TAG, "中信部  认证失败:");
                        }
                    }else {
                        String msg = jsonObject.optString("msg");
                        // For the token-invalid code, ResponseCodeUtil handles the reply with
                        // mContext cast to Activity, and this dialog neither closes nor calls the
                        // listener.
                        if (code == ResponseCodeUtil.CODE_TOKEN_INVALID){
                            ResponseCodeUtil.getInstance().responseDealWith((Activity) mContext, code, msg);
                        }else {
                            LogUtils.i(TAG, "认证失败:" + msg);
                            authenticationFail();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // A reply that is not valid JSON counts as a failed verification.
                    authenticationFail();
                }
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            authenticationFail();
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
            authenticationFail();
        }
    };

    //认证失败
    private void authenticationFail() {
        dismissAllowingStateLoss();
        if (authenticationListener != null) {
            authenticationListener.authenticationFailure();
        }
    }

    public interface AuthenticationListener {
        //用户认证成功
        void authenticationSuccess();

        //用户认证失败
        void authenticationFailure();
    }

    public void setAuthenticationListener(AuthenticationListener authenticationListener) {
        this.authenticationListener = authenticationListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(XTBaseDialog.STYLE_NO_FRAME, getStyle("XtTranslucentNoTitle"));
    }

    public static class Builder {
        /**
         * The Builder puts nothing into this bundle, so every dialog it makes receives the same
         * empty argument bundle.
         */
        private Bundle mBundle = new Bundle();
        private AuthenticationListener authenticationListener;

        public AuthenticationDialog.Builder setAuthenticationListener(AuthenticationListener listener) {
            authenticationListener = listener;
            return this;
        }

        /**
         * The listener is copied into the dialog at creation, so a listener set on the Builder
         * after show() does not reach a dialog already made.
         */
        private AuthenticationDialog create(Context context) {
            AuthenticationDialog dialog = new AuthenticationDialog(context);
            dialog.setArguments(mBundle);
            dialog.setAuthenticationListener(authenticationListener);
            return dialog;
        }

        public AuthenticationDialog show(Context context, FragmentManager fragmentManager) {
            AuthenticationDialog dialog = null;
            // With no FragmentManager, nothing is shown and null is returned, so callers must
            // check the result.
            if (fragmentManager == null) {
                LogUtils.e(TAG, "show error : fragment manager is null.");
            } else {
                dialog = create(context);

                try {
                    String tag = AuthenticationDialog.class.getSimpleName();
                    Fragment prev = fragmentManager.findFragmentByTag(tag);
                    // An earlier dialog under the same tag is removed only while it is visible; a
                    // hidden one stays alongside the new one.
                    if (null != prev && prev.isVisible()) {
                        fragmentManager.beginTransaction().remove(prev).commitAllowingStateLoss();
                    }

                    // Both commits allow state loss, so showing after the activity has saved its
                    // state does not throw. Any other exception is printed, and the created dialog
                    // is still returned even though it may not be attached.
                    fragmentManager.beginTransaction().add(dialog, tag).commitAllowingStateLoss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            return dialog;
        }
    }
}
