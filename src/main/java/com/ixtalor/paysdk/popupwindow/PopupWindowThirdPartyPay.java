/*
 * Popup offering the payment methods the caller enables and reporting the pick to
 * ThirdPartyPayCallback. The constructor shows or hides the alipay and wxpay rows according to
 * payTypeList and wires each row to choose. choose dismisses the popup and hands over a new
 * XTPayTypeBean together with the token given at construction. Cancel only dismisses.
 */
package com.ixtalor.paysdk.popupwindow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;
import com.ixtalor.paysdk.callback.ThirdPartyPayCallback;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.Map;

/**
 * 第三方支付方式选择：只列出 payTypeList 中启用的方式
 * <p>
 * Holds its PopupWindow instead of extending it: the Android classes this SDK compiles against
 * also carry PopupWindow's hidden showAtLocation(IBinder, ...) overload, which makes a caller's
 * showAtLocation(findViewById(...), ...) ambiguous.
 */
public class PopupWindowThirdPartyPay {
    private static final String PAY_TYPE_ALIPAY = "alipay";
    private static final String PAY_TYPE_WXPAY = "wxpay";
    private final PopupWindow popupWindow;
    /**
     * Stored unchanged and passed back with whichever method is picked.
     */
    private final String mPayToken;
    private final ThirdPartyPayCallback mCallback;

    public PopupWindowThirdPartyPay(Activity activity, Map<String, Boolean> payTypeList, String payToken, ThirdPartyPayCallback callback) {
        popupWindow = new PopupWindow(activity);
        mPayToken = payToken;
        mCallback = callback;
        View view = LayoutInflater.from(activity).inflate(XTInflaterUtils.getLayout(activity, "xt_popup_third_party_pay"), null);
        popupWindow.setContentView(view);
        popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // A method is shown only when its key maps to Boolean.TRUE. A null map, a missing key, or
        // a null or false value hides it. For example, alipay true with wxpay false shows only the
        // alipay row, and neither true leaves both rows hidden.
        boolean alipay = payTypeList != null && Boolean.TRUE.equals(payTypeList.get(PAY_TYPE_ALIPAY));
        boolean wxpay = payTypeList != null && Boolean.TRUE.equals(payTypeList.get(PAY_TYPE_WXPAY));
        View tvAlipay = view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_third_pay_alipay"));
        View tvWxpay = view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_third_pay_wxpay"));
        tvAlipay.setVisibility(alipay ? View.VISIBLE : View.GONE);
        tvWxpay.setVisibility(wxpay ? View.VISIBLE : View.GONE);

        tvAlipay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(PAY_TYPE_ALIPAY);
            }
        });
        tvWxpay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                choose(PAY_TYPE_WXPAY);
            }
        });
        view.findViewById(XTInflaterUtils.getId(activity, "xt_tv_third_pay_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * The bean gets only the code and an empty extension id. pay_amount stays null, so the
     * receiver must fill it or ignore it.
     */
    private void choose(String payCode) {
        dismiss();
        XTPayTypeBean payTypeBean = new XTPayTypeBean();
        payTypeBean.setPay_code(payCode);
        payTypeBean.setPay_extend_id("");
        mCallback.thirdPartyPay(payTypeBean, mPayToken);
    }

    /**
     * The window is shown inside parent's window, and x and y offset it from the position that
     * gravity picks.
     */
    public void showAtLocation(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
