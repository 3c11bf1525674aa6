/*
 * Shows a payment page, delivered as an HTML fragment, in a WebView and reports the outcome to the
 * SDK listener. The page talks back through a JavaScript bridge named SYPay. payRes() stores a
 * status code in the shared payRes field. payResConfirm(), or the back key, then turns that field
 * into onPaySuccess when it is "1" or onPayCancel otherwise, and closes the activity. Until a
 * status arrives, the back key first asks the user to confirm abandoning payment.
 */
package com.pelmetia.sdk.core.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.core.dialog.SYConfirmDialog;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.utils.LogUtils;
import com.pelmetia.sdk.open.SYSDK;

import org.json.JSONObject;

public class SYPayActivity extends SYBaseActivity{

	private static final String TAG = "SYPayActivity";
	private WebView webView;
	private RelativeLayout rlBack;
	private String payRes="";//支付状态，"1" 为成功
	private String orderNumber="";
	/**
	 * Read from the launching intent; both outcome callbacks take the merchant order id from it,
	 * so it has to be present before either runs.
	 */
	private SYOrderInfo orderInfo;


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayout("sy_activity_pay"));
		initView();
		initData();
	}

	private void initView() {
		webView = findViewById(getId("sy_pay_web_view"));
		rlBack = findViewById(getId("sy_pay_rl_back"));


	}

	private void initData() {
		Intent intent=getIntent();
		if (intent!=null){
			// orderNumber is only passed on by onPaySuccess; orderInfo supplies the merchant order
			// id for both outcomes.
			orderNumber=getIntent().getStringExtra("ordernumber");
			orderInfo= (SYOrderInfo) getIntent().getSerializableExtra("orderInfo");
			// JavaScript is enabled and the bridge registered before loading, so the page's
			// scripts can call SYPay.payRes and SYPay.payResConfirm.
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new JavaScriptInterface(), "SYPay");
			// The server address is the base URL, so relative links and scripts in the fragment
			// resolve against it.
			webView.loadDataWithBaseURL(ConfigInfo.getInstance().getServer(), getHtmlData(intent.getStringExtra("data")), "text/html", "utf-8", null);

		}
		rlBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}


	/** 取得html代码 */
	private String getHtmlData(String bodyHTML) {
		// Wraps the fragment so the WebView receives one document; no head or body tags are added.
		return "<html>" + bodyHTML + "</html>";
	}

	//捕获手机返回键
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
            // An empty payRes means the page has not reported yet: the field starts as "" and only
            // payRes() fills it.
            if (TextUtils.isEmpty(payRes)){
            	//还没有支付结果，先确认是否放弃支付
				confirmDialog = new SYConfirmDialog.Builder()
						.setTtile("提示")
						.setContent("确认放弃支付？")
						.setOnConfirmListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
								}

								//取消支付并关闭当前页
								failCallback();
							}
						}).setOnCancleListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (confirmDialog != null) {
									confirmDialog.dismiss();
								}

							}
						}).show(this, getFragmentManager());




			}else{
				// Any code other than 1 is reported as a cancel, including "0" from a reply
				// without a code.
				if (payRes.equals("1")){
					successCallback();
				}else{
					failCallback();
				}

			}

		}
		return false;
	}


	/**
	 * Reports a cancel for this order and closes the page; every non-success outcome ends here,
	 * including a user who confirms abandoning payment.
	 */
	final void failCallback(){
		SYSDK.getInstance().getSDKListener().onPayCancel(orderInfo.getCpOrderId());
		finish();
	}


	private void successCallback() {
		SYSDK.getInstance().getSDKListener().onPaySuccess(orderNumber,orderInfo.getCpOrderId(),"");
		finish();

	}

	SYConfirmDialog confirmDialog;

	public class JavaScriptInterface {
		@JavascriptInterface
		public void payRes(String str) {
			LogUtils.i(TAG,"支付结果回调payRes： "+str);

			try {
				// The page may send HTML-escaped JSON, so entities such as &quot; are decoded
				// before parsing.
				str= Html.fromHtml(str).toString();
				JSONObject jsonObject = new JSONObject(str);
				int code=jsonObject.optInt("code");
				String msg=jsonObject.optString("msg");

				// optInt yields 0 when code is absent, so such a reply stores "0" and later counts
				// as failure; if parsing throws, payRes keeps its previous value.
				payRes=code+"";

				LogUtils.i(TAG,"支付结果回调payRes2： "+str+"   code:"+code+"   msg:"+msg);

			}catch (Exception e){
				e.printStackTrace();
				LogUtils.i(TAG,"支付结果回调：转码失败 ");
			}



		}

		@JavascriptInterface
		public void payResConfirm() {
			// Uses whatever payRes last stored, so a confirm that arrives before any result also
			// ends as a cancel.
			if (payRes.equals("1")){
				successCallback();
			}else{
				failCallback();
			}
		}


	}



}
