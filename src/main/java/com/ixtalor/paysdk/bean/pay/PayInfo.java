/*
 * Serializable pair of a payment method and a page address, so it can be placed in a Bundle or
 * Intent as a Serializable extra.
 */
package com.ixtalor.paysdk.bean.pay;

import java.io.Serializable;

/**
 * 第三方支付信息: name 支付方式 (alipay / wxpay), result 支付页地址
 */
public class PayInfo implements Serializable {
    /**
     * A fixed serialVersionUID keeps serialized copies readable after the class changes.
     */
    private static final long serialVersionUID = 1L;
    private String name;
    private String result;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
