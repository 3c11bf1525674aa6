/*
 * PopupWindowThirdPartyPay calls this after dismissing, passing along its stored pay token.
 */
package com.ixtalor.paysdk.callback;

import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;

/**
 * 第三方支付方式选择回调
 */
public interface ThirdPartyPayCallback {
    void thirdPartyPay(XTPayTypeBean bean, String payToken);
}
