/*
 * A recharge screen: the user picks a preset or custom amount, picks WeChat or Alipay, and taps
 * pay. tvAmount is the one source of the amount sent; preset tiles write fixed strings and the
 * custom field's watcher writes the parsed value. Tapping pay registers payCallback on XTApi, then
 * posts the token, pay type and amount. On code 1, the returned paycode and from values are
 * wrapped as a one-item PayInfo list and XTPayActivity is started with request code 202. The
 * outcome arrives two ways: payCallback closes and reloads the WalletActivity set through
 * setContext, and onActivityResult finishes this activity on a success result.
 */
package com.ixtalor.paysdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalor.open.PayCallback;
import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 描述：余额充值
 */
public class BalanceRechargeActivity extends XTBaseActivity {
    private static String TAG = "BalanceRechargeActivity";
    private LinearLayout ll_back;
    private TextView tvCurrentBalance, tvPay200, tvPay300, tvPay500, tvPay1000,
            tvPay2000, tvPayCustomize, tvAmount, tvPay;
    private LinearLayout xtLayoutInput;
    private EditText etAmount;
    private RelativeLayout xtLayoutWxPay, xtLayoutZfbPay;
    private CheckBox xtCbWx, xtCbZfb;

    private final static String PAY_TYPE_ALIPAY = "alipay";
    private final static String PAY_TYPE_WXPAY = "wxpay";

    /**
     * The default matches the WeChat box that initView checks, so the first request uses wxpay
     * unless the user switches.
     */
    private String payType = PAY_TYPE_WXPAY; //alipay wxpay
    /**
     * Static, so it outlives any one instance; payCallback dereferences it, so setContext must be
     * called before a payment result arrives.
     */
    private static WalletActivity walletActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //界面加载
        setContentView(getLayout("xt_activity_balance_recharge"));
        initView();
        initListener();
        initData();
    }

    private void initView() {
        ll_back = findViewById(getId("ll_back"));
        tvCurrentBalance = findViewById(getId("xt_tv_current_balance"));
        tvPay200 = findViewById(getId("xt_text_pay_200"));
        tvPay300 = findViewById(getId("xt_text_pay_300"));
        tvPay500 = findViewById(getId("xt_text_pay_500"));
        tvPay1000 = findViewById(getId("xt_text_pay_1000"));
        tvPay2000 = findViewById(getId("xt_text_pay_2000"));
        tvPayCustomize = findViewById(getId("xt_text_pay_customize"));
        xtLayoutInput = findViewById(getId("xt_layout_input"));
        etAmount = findViewById(getId("xt_et_amount"));
        xtLayoutWxPay = findViewById(getId("xt_layout_wx_pay"));
        xtCbWx = findViewById(getId("xt_cb_wx"));
        xtLayoutZfbPay = findViewById(getId("xt_layout_zfb_pay"));
        xtCbZfb = findViewById(getId("xt_cb_zfb"));
        tvAmount = findViewById(getId("xt_tv_amount"));
        tvPay = findViewById(getId("xt_tv_pay"));

        //init
        xtCbWx.setChecked(true);
        // Preselects the 1000 tile and amount, so tapping pay with no other input sends "1000.00"
        // with wxpay.
        tvPay1000.setSelected(true);
        tvAmount.setText("1000.00");

    }

    private void initListener() {

        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The amount sent is exactly tvAmount's text: "200.00" for a preset, or Double's
                // string form for typed input, e.g. "150" becomes "150.0".
                String amount = tvAmount.getText().toString();
                // Only the exact string "0.00" is refused; it is what an empty custom field or a
                // preset-cleared field produces.
                if (amount.equals("0.00")) {
                    ToastUtil.show(BalanceRechargeActivity.this, "请选择充值金额");
                } else {
                    // The callback is registered before the request so it is in place when
                    // XTPayActivity reports back.
                    XTApi.getInstance().patchOrder(payCallback);
                    pay(amount);
                }
            }
        });

        etAmount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Drops one leading zero per edit. The replace fires this watcher again, so "007"
                // is stripped to "7", and a lone "0" becomes empty, shown as the refused "0.00".
                if (s.toString().length() >= 1 && s.toString().startsWith("0")) {
                    s.replace(0, 1, "");
                }

                if (s.toString().trim().isEmpty()) {
                    tvAmount.setText("0.00");
                } else {
                    // Typed "0.5" is first stripped to ".5", and the re-fired watcher then parses
                    // it to 0.5 and shows "0.5".
                    tvAmount.setText(Double.parseDouble(s.toString()) + "");
                }

            }
        });
        tvPay200.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay200);
                xtLayoutInput.setVisibility(View.GONE);
                // Clearing the field fires the watcher, which sets tvAmount to "0.00"; the preset
                // amount must be written after this or it would be overwritten.
                etAmount.setText("");
                tvAmount.setText("200.00");

            }
        });
        tvPay300.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay300);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("300.00");

            }
        });
        tvPay500.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay500);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("500.00");
            }
        });
        tvPay1000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay1000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("1000.00");

            }
        });
        tvPay2000.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPay2000);
                xtLayoutInput.setVisibility(View.GONE);
                etAmount.setText("");
                tvAmount.setText("2000.00");

            }
        });
        tvPayCustomize.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTextSelect(tvPayCustomize);
                xtLayoutInput.setVisibility(View.VISIBLE);
                // Preset taps clear the field, so after one this usually shows "0.00"; otherwise
                // ".00" is appended to the raw text, e.g. "150" gives "150.00" here but "150.0"
                // from the watcher.
                String amount = etAmount.getText().toString().trim();
                if (TextUtils.isEmpty(amount)) {
                    tvAmount.setText("0.00");
                } else {
                    tvAmount.setText(amount + ".00");
                }


            }
        });
        // Row taps set both boxes and payType directly; the checkbox listeners below also fire on
        // setChecked and repeat the same state.
        xtLayoutWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbWx.setChecked(true);
                xtCbZfb.setChecked(false);
                payType = PAY_TYPE_WXPAY;

            }
        });
        xtLayoutZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                xtCbZfb.setChecked(true);
                xtCbWx.setChecked(false);
                payType = PAY_TYPE_ALIPAY;

            }
        });
        xtCbWx.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Reacts only to checking. Unchecking the sole checked box leaves both unchecked
                // while payType keeps its last value.
                if (isChecked) {
                    xtCbZfb.setChecked(false);
                    payType = PAY_TYPE_WXPAY;
                }

            }
        });
        xtCbZfb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    xtCbWx.setChecked(false);
                    payType = PAY_TYPE_ALIPAY;
                }

            }
        });
        ll_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back closes this screen through WalletActivity's static hideFrameLayout instead
                // of finish().
                WalletActivity.hideFrameLayout();
            }
        });
    }


    private void initData() {
        // The balance is shown exactly as passed in the "money" extra, with no formatting.
        String money = getIntent().getStringExtra("money");
        tvCurrentBalance.setText(money);
    }

    public static void setContext(WalletActivity context) {
        walletActivity = context;
    }

    /**
     * Clears all six tiles before selecting one, so only one tile is highlighted at a time.
     */
    private void setTextSelect(TextView tv) {
        tvPay200.setSelected(false);
        tvPay300.setSelected(false);
        tvPay500.setSelected(false);
        tvPay1000.setSelected(false);
        tvPay2000.setSelected(false);
        tvPayCustomize.setSelected(false);
        tv.setSelected(true);

    }

    private void pay(String amount) {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        // Without a token, only a login toast is shown; payCallback is already registered by the
        // click handler.
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> par = new HashMap();
            par.put("token", userInfo.getToken());
            par.put("paycode", payType);
            par.put("amount", amount);
            // The "rechargeParking" tag is how onSuccess picks out this reply.
            HttpCom.POST(NetRequestURL.rechargeParking, mNetWorkCallback, par, "rechargeParking");
        } else {
            ToastUtil.show(BalanceRechargeActivity.this, "请先登录");

        }
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            if (tag.equals("rechargeParking")) {
                try {
                    JSONObject json = new JSONObject(result);
                    int code = json.optInt("code");
                    if (code == 1) {
                        JSONObject data = json.optJSONObject("data");
                        // paycode and from are passed to XTPayActivity as the name and result of a
                        // single PayInfo.
                        String paycode = data.optString("paycode");
                        String from = data.optString("from");

                        ArrayList<PayInfo> payUrlList = new ArrayList<>();
                        PayInfo payInfo = new PayInfo();
                        payInfo.setName(paycode);
                        payInfo.setResult(from);
                        payUrlList.add(payInfo);
                        Intent intentPay = new Intent(BalanceRechargeActivity.this, XTPayActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("payUrlList", payUrlList);
                        intentPay.putExtras(bundle);
                        // Request code 202 is matched in onActivityResult.
                        startActivityForResult(intentPay, 202);


                    } else {
                        String msg = json.optString("msg");
                        ToastUtil.show(BalanceRechargeActivity.this, msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable reply shows a generic recharge-failed toast; no payment screen
                    // is opened.
                    ToastUtil.show(BalanceRechargeActivity.this, "充值失败");
                }

            }


        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            ToastUtil.show(BalanceRechargeActivity.this, "网络异常，请稍后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            // A cancelled request is only logged; the user sees no toast.
            LogUtils.i(TAG, "onCancelled:");
        }
    };


    private PayCallback payCallback = new PayCallback() {
        @Override
        public void callback(String payResult) {
            if (!TextUtils.isEmpty(payResult)) {
                // Only the string "1" counts as success; any other non-empty value shows the
                // failure toast.
                if (payResult.equals("1")) {//这里是成功
                    // Hides the wallet overlay and reloads the wallet's data so the new balance is
                    // shown.
                    walletActivity.hideFrameLayout();
                    walletActivity.initData();
                    ToastUtil.show(BalanceRechargeActivity.this, "支付成功");
                } else {
                    ToastUtil.show(BalanceRechargeActivity.this, "支付失败");
                }
            } else {
                // A null or empty result is only logged, with no toast.
                Log.w(TAG, payResult);
            }

        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 202) {
            // Only result code 666 with pay_result "1" finishes this activity; any other result
            // leaves it open.
            if (resultCode == 666) {
                String payResult = data.getStringExtra("pay_result");
                if (payResult.equals("1")) {
                    finish();
                }
            }
        }

    }
}
