package com.pelmetia.sdk.core.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelmetia.sdk.core.utils.LogUtils;
import com.pelmetia.sdk.core.utils.ToastUtil;
import com.pelmetia.sdk.open.ICallBack;

import java.math.BigDecimal;

/**
 * 测试模式充值：输入金额、选择支付方式，确认后回传 {金额, 支付方式}
 */
@SuppressLint("ValidFragment")
public class SYMoneyDialog extends SYBaseDialog {

    private static final String TAG = "SYMoneyDialog";
    private static final String PAY_ALIPAY = "alipay";
    private static final String PAY_WXPAY = "wxpay";

    private EditText amountEt;
    private RadioGroup payTypeRg;
    private ICallBack.Result result;
    private Context mContext;

    @SuppressLint("ValidFragment")
    public SYMoneyDialog(Context context) {
        mContext = context;
    }

    public void setResult(ICallBack.Result result) {
        this.result = result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_FRAME, getStyle("SYCustomWhiteDialog"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout("sy_dialog_money"), container, false);

        amountEt = view.findViewById(getId("sy_money_amount"));
        payTypeRg = view.findViewById(getId("sy_money_pay_type"));
        Button submitBt = view.findViewById(getId("sy_money_submit"));
        Button cancelBt = view.findViewById(getId("sy_money_cancel"));

        submitBt.setOnClickListener(clickSubmit);
        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                postCancel();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        fitWidth(0.8f);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        postCancel();
    }

    private final View.OnClickListener clickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String amount = parseAmount(amountEt.getText().toString().trim());
            if (amount == null) {
                ToastUtil.showToast("请输入正确的充值金额");
                return;
            }
            String method = payTypeRg.getCheckedRadioButtonId() == getId("sy_money_wxpay") ? PAY_WXPAY : PAY_ALIPAY;
            LogUtils.i(TAG, "amount:" + amount + " method:" + method);
            dismiss();
            if (result != null) {
                result.success(new String[]{amount, method});
            }
        }
    };

    /**
     * @return 大于0且最多两位小数的金额，否则null
     */
    private static String parseAmount(String text) {
        try {
            BigDecimal amount = new BigDecimal(text);
            if (amount.signum() <= 0 || amount.scale() > 2) {
                return null;
            }
            return amount.toPlainString();
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void postCancel() {
        if (result != null) {
            result.failed("取消支付", 0);
        }
    }

    public SYMoneyDialog show(Context context, FragmentManager manager) {
        if (manager == null) {
            LogUtils.e(TAG, "show error : fragment manager is null.");
            return null;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            LogUtils.e(TAG, "show error : activity is finishing.");
            return null;
        }

        LogUtils.d(TAG, "show SYMoneyDialog");

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        ft.commitAllowingStateLoss();

        return this;
    }
}
