/*
 * Popup that takes a six-digit safe password and checks it with the server. Confirm runs
 * checkSafePassword, which first validates the text locally, then posts it with the logged-in
 * token through HttpCom. On success it dismisses the popup and passes pay_token to the callback;
 * cancel only dismisses. Callers display it with showAtLocation.
 */
package com.ixtalor.paysdk.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.callback.SafePasswordCallback;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 安全密码弹窗：校验通过后把服务端返回的 pay_token 交给回调
 * <p>
 * Holds its PopupWindow instead of extending it: the Android classes this SDK compiles against
 * also carry PopupWindow's hidden showAtLocation(IBinder, ...) overload, which makes a caller's
 * showAtLocation(findViewById(...), ...) ambiguous.
 */
public class PopupWindowSafePassword {
    private static final String TAG = "PopupWindowSafePassword";
    /**
     * The wrapped window; every show and dismiss goes through it.
     */
    private final PopupWindow popupWindow;
    private final Activity mActivity;
    private final SafePasswordCallback mCallback;
    private final EditText etPassword;

    public PopupWindowSafePassword(Activity activity, SafePasswordCallback callback) {
        popupWindow = new PopupWindow(activity);
        mActivity = activity;
        mCallback = callback;
        View view = LayoutInflater.from(activity).inflate(XTInflaterUtils.getLayout(activity, "xt_popup_safe_password"), null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable lets the EditText receive keyboard input. Outside touches, together with the
        // non-null background, close the popup.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // 弹出键盘时整体上移
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        etPassword = view.findViewById(XTInflaterUtils.getId(activity, "xt_et_pay_safe_password"));
        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_safe_password_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_safe_password_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkSafePassword();
            }
        });
    }

    private void checkSafePassword() {
        String password = etPassword.getText().toString().trim();
        // The text is trimmed first, so surrounding spaces are accepted. It must then be exactly
        // six digits: "12345" or "1234567" gets a toast, and no request is sent.
        if (!password.matches("\\d{6}")) {
            ToastUtil.show(mActivity, "请输入6位数字安全密码");
            return;
        }
        LoginUserModel userModel = LoginUserModel.getInstance();
        // An empty token means nobody is logged in, so no request is sent.
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            ToastUtil.show(mActivity, "请先登录");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", userModel.getToken());
        map.put("password", password);
        // HttpCom delivers the reply on the main thread, so the handlers below can clear the field
        // and show toasts directly.
        HttpCom.POST(NetRequestURL.checkSafePassword, new NetWorkCallback() {
            @Override
            public void onSuccess(String result, String tag) {
                LogUtils.i(TAG, tag + ":请求成功:" + result);
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    // Code 1 means success. A missing data object still counts as success, and the
                    // callback then receives an empty pay token.
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        String payToken = data == null ? "" : data.optString("pay_token");
                        dismiss();
                        mCallback.safePassword(payToken);
                    } else {
                        // A wrong password keeps the popup open for another try.
                        etPassword.setText("");
                        ToastUtil.show(mActivity, json.optString("msg"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.show(mActivity, "安全密码校验失败");
                }
            }

            @Override
            public void onFailure(String ex, String tag) {
                LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
                ToastUtil.show(mActivity, "网络异常，请稍后重试");
            }

            @Override
            public void onCancelled(Callback.CancelledException cex, String tag) {
                LogUtils.i(TAG, "onCancelled:");
            }
        }, map, "checkSafePassword");
    }

    /**
     * Forwards to the wrapped window, so callers pass a View anchor and never meet the IBinder
     * overload.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
