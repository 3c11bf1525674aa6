/*
 * Plain holder of a pay code, an amount and an extension id, all strings. PopupWindowThirdPartyPay
 * fills the code and an empty extension id and leaves the amount null.
 */
package com.ixtalor.paysdk.bean.pay;

/**
 * 订单的一种支付方式及其金额
 */
public class XTPayTypeBean {
    private String pay_code;
    /**
     * Kept as a string; no parsing or range check happens here.
     */
    private String pay_amount;
    private String pay_extend_id;

    public String getPay_code() {
        return pay_code;
    }

    public void setPay_code(String pay_code) {
        this.pay_code = pay_code;
    }

    public String getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(String pay_amount) {
        this.pay_amount = pay_amount;
    }

    public String getPay_extend_id() {
        return pay_extend_id;
    }

    public void setPay_extend_id(String pay_extend_id) {
        this.pay_extend_id = pay_extend_id;
    }
}
