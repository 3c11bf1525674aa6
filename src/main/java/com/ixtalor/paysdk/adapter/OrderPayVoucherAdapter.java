/*
 * Binds PcenterVoucherBean items into the shared single-choice order list. It shows the voucher
 * name and its remaining balance, and keeps the choice in the bean's selected flag.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;

import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;

/**
 * 订单支付页的代金券列表
 */
public class OrderPayVoucherAdapter extends OrderPayListAdapter<PcenterVoucherBean> {

    public OrderPayVoucherAdapter(Context context) {
        super(context);
    }

    @Override
    protected String name(PcenterVoucherBean item) {
        return item.getName();
    }

    @Override
    protected String amount(PcenterVoucherBean item) {
        // Shows the balance rather than a face value. For example, a balance of 25 reads "余额￥25".
        return "余额￥" + item.getBalance();
    }

    @Override
    protected boolean isSelected(PcenterVoucherBean item) {
        return item.isSelected();
    }

    @Override
    protected void setSelected(PcenterVoucherBean item, boolean selected) {
        item.setSelected(selected);
    }
}
