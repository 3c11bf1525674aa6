/*
 * A login dialog that checks the typed account and password, then posts the account and a SHA-256
 * hash of the password to the login endpoint. The outcome goes to an ICallBack.Result supplied
 * through setResult. On a 200 reply it stores the returned token in UserInfoManage, closes itself
 * and passes an SYUserInfo carrying that token. Other replies, parse errors and transport errors
 * go to result.failed with code 1. The register link swaps this dialog for SYRegisterDialog, and
 * show() attaches the dialog through a fragment transaction.
 */
package com.pelmetia.sdk.core.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.pelmetia.sdk.core.SDKConfing;
import com.pelmetia.sdk.core.http.HttpCallBack;
import com.pelmetia.sdk.core.http.HttpUtils;
import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.core.model.manage.UserInfoManage;
import com.pelmetia.sdk.core.utils.DigestUtils;
import com.pelmetia.sdk.core.utils.LogUtils;
import com.pelmetia.sdk.core.utils.ToastUtil;
import com.pelmetia.sdk.core.utils.Utils;
import com.pelmetia.sdk.open.ICallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SYLoginDialog extends SYBaseDialog {

	private static final String TAG = "SYLoginDialog";

	private EditText nameEt, pwdEt;
	private Button submitBt;
	private TextView registerTv;
	private SYUserInfo userInfo;
	/**
	 * Receives login outcomes; it may stay null, in which case each result call is skipped and the
	 * outcome is only logged or toasted.
	 */
	private ICallBack.Result result;
	private Context mContext;

	public SYLoginDialog() {
	}

	/**
	 * Android recreates fragments through the no-argument constructor, so mContext is set only
	 * when the dialog is built through this one.
	 */
	@SuppressLint("ValidFragment")
	public SYLoginDialog(Context context) {
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(getLayout("sy_dialog_login"), container, false);

		nameEt = view.findViewById(getId("sy_login_name"));
		pwdEt = view.findViewById(getId("sy_login_pwd"));
		submitBt = view.findViewById(getId("sy_login_submit"));
		registerTv = view.findViewById(getId("sy_login_register"));

		submitBt.setOnClickListener(clickSubmit);
		registerTv.setOnClickListener(clickRegister);

		return view;
	}

	public void setResult(ICallBack.Result result) {
		this.result = result;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// setStyle has to run here, before the Dialog is created, to take effect; the theme is
		// looked up by its resource name.
		setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("SYCustomWhiteDialog"));
	}

	@Override
	public void onStart() {
		Window window = getDialog().getWindow();
		WindowManager wm = window.getWindowManager();
		Point point = new Point();
		wm.getDefaultDisplay().getSize(point);
		float scalex;
		float scaley;
		// Landscape sizes off the screen height and portrait off the width, which is the shorter
		// side in both cases. On 1920x1080 landscape: width 1080*0.82*1.1 = 974, height 1080*0.694
		// = 749. On 1080x1920 portrait: 959 by 864.
		if (point.x >= point.y) { // 宽大于高
			scalex = 0.82f;
			scaley = 0.694f;
			window.getAttributes().width = (int) (point.y * scalex * 1.1);
			window.getAttributes().height = (int) (point.y * scaley);
		} else {
			scalex = 0.888f;
			scaley = 0.8f;
			window.getAttributes().width = (int) (point.x * scalex);
			window.getAttributes().height = (int) (point.x * scaley);
		}
		window.setGravity(Gravity.CENTER);

		// Sizes are written into the window attributes before super.onStart() shows the dialog.
		super.onStart();
	}

	public View.OnClickListener clickRegister = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Activity mActivity = getActivity();
			// The register dialog is not given this dialog's result; a successful registration
			// reports through the SDK listener instead.
			SYRegisterDialog registerDialog = new SYRegisterDialog(mActivity);
			registerDialog.show(mActivity, mActivity.getFragmentManager());
			SYLoginDialog.this.dismiss();
		}
	};

	public View.OnClickListener clickSubmit = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Spaces anywhere in the input are removed, not just at the ends, so "a b" is checked
			// and sent as "ab".
			String name = nameEt.getText().toString().replace(" ", "");
			String pwd = pwdEt.getText().toString().replace(" ", "");
			if (!Utils.verifyAccount(name)) {
				ToastUtil.showToast("账号不合法");
				return;
			}
			if (!Utils.verifyPassword(pwd)) {
				ToastUtil.showToast("密码不合法");
				return;
			}
			Map<String, String> map = new HashMap<>();
			map.put("username", name);
			// Only the SHA-256 digest of the password is sent, under the key fromPassword.
			map.put("fromPassword", DigestUtils.getSHA256(pwd));

			HttpUtils.doPost(SDKConfing.LOGIN, map, new HttpCallBack() {
				@Override
				public void doSucess(String s) {
					try {
						JSONObject jsonObject=new JSONObject(s);
			            JSONObject data=jsonObject.optJSONObject("data");
						int code=jsonObject.optInt("code");
						if (code==200){
							// The token is the val field of the data object, and it is stored
							// before the caller is told of success.
							String token = data.optString("val");
							LogUtils.i(TAG,"logintoken received");
							UserInfoManage.getInstance().setToken(token);
							SYUserInfo syUserInfo=new SYUserInfo("",token);
							// dismissAllowingStateLoss lets the dialog close even if the response
							// arrives after the activity has saved its state.
							SYLoginDialog.this.dismissAllowingStateLoss();
							if (result != null) {
								result.success(syUserInfo);
							}
						}else{
							// The server's info message is both shown to the user and passed to
							// result.failed.
							String msg=jsonObject.optString("info");
							postFailure(msg);
							ToastUtil.showToast(msg);
							LogUtils.i(TAG,"login请求失败：code:"+code+"__msg:"+msg);
						}



					}catch (JSONException e){
						LogUtils.e(TAG, "login数据解析错误", e);
						postFailure("登录失败");
					}
				}

				@Override
				public void doFailure(String msg, int code) {
					LogUtils.e(TAG, "login_" + msg);
					postFailure("登录失败");
				}

				private void postFailure(String msg) {
					if (result != null) {
						// Every login failure is reported with code 1; the server's own code goes
						// only to the log.
						result.failed(msg, 1);
					}
				}
			}, "login");
		}
	};


	/**
	 * Returns null and shows nothing when the manager is null; otherwise it adds the dialog under
	 * tag SYLoginDialog and returns it. commitAllowingStateLoss lets it be shown after state is
	 * saved, but the dialog is then not restored with that state.
	 */
	public SYLoginDialog show(Context context, FragmentManager manager) {
		if (manager == null) {
			LogUtils.e(TAG, "show error : fragment manager is null.");
			return null;
		}

		LogUtils.d(TAG, "show SYLoginDialog");

		FragmentTransaction ft = manager.beginTransaction();
		ft.add(this, "SYLoginDialog");
		ft.show(this);
		ft.commitAllowingStateLoss();

		return this;
	}

}
