/*
 * Test-mode payment dialog. The user types an amount and picks one of two payment methods. On
 * submit the dialog closes and sends the trimmed amount and a method string to the
 * ICallBack.Result. Cancelling only closes the dialog and sends nothing. show adds this same
 * instance through the given FragmentManager.
 */
package com.pelmetia.sdk.core.dialog;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.pelmetia.sdk.core.utils.LogUtils;
import com.pelmetia.sdk.open.ICallBack;

/**
 * 测试模式充值：输入金额、选择支付方式，确认后回传 {金额, 支付方式}
 */
@SuppressLint("ValidFragment")
public class SYMoneyDialog extends SYBaseDialog {

    private static final String TAG = "SYMoneyDialog";
    private static final String PAY_ALIPAY = "alipay";
    private static final String PAY_WXPAY = "wxpay";

    /**
     * Assigned in onCreateView and read only by the submit listener, which can run only after the
     * view exists.
     */
    private EditText amountEt;
    private RadioGroup payTypeRg;
    private ICallBack.Result result;

    /**
     * A public no-argument constructor is required so the framework can re-create the fragment.
     */
    public SYMoneyDialog() {
    }

    /**
     * Ignores its argument and builds the same empty dialog as the no-argument constructor.
     */
    @SuppressLint("ValidFragment")
    public SYMoneyDialog(Context context) {
    }

    /**
     * Must be set before submit to receive the input; with no result set, submit only closes the
     * dialog.
     */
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
                // Cancel never calls result, so the caller gets no callback for a cancelled
                // payment.
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        fitWidth(0.8f);
    }

    private final View.OnClickListener clickSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The amount is passed on as typed, trimmed but not checked; an empty field gives "".
            String amount = amountEt.getText().toString().trim();
            // Only the button named sy_money_wxpay maps to wxpay; any other selection, including
            // none (id -1), maps to alipay.
            String method = payTypeRg.getCheckedRadioButtonId() == getId("sy_money_wxpay") ? PAY_WXPAY : PAY_ALIPAY;
            LogUtils.i(TAG, "amount:" + amount + " method:" + method);
            dismiss();
            if (result != null) {
                // Index 0 holds the amount and index 1 the method string.
                result.success(new String[]{amount, method});
            }
        }
    };

    /**
     * Adds this instance, so fields such as result set earlier are kept; a null manager returns
     * null and shows nothing.
     */
    public SYMoneyDialog show(Context context, FragmentManager manager) {
        if (manager == null) {
            LogUtils.e(TAG, "show error : fragment manager is null.");
            return null;
        }

        LogUtils.d(TAG, "show SYMoneyDialog");

        FragmentTransaction ft = manager.beginTransaction();
        ft.add(this, TAG);
        // Allows showing after onSaveInstanceState; the dialog is lost if that state is restored.
        ft.commitAllowingStateLoss();

        return this;
    }
}
