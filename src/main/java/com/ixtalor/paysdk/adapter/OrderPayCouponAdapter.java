/*
 * Binds PcenterCouponBean items into the shared single-choice order list. It shows the coupon name
 * and its amount after a ￥ sign, and keeps the choice in the bean's own selected flag.
 */
package com.ixtalor.paysdk.adapter;

import android.content.Context;

import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;

/**
 * 订单支付页的优惠券列表
 */
public class OrderPayCouponAdapter extends OrderPayListAdapter<PcenterCouponBean> {

    public OrderPayCouponAdapter(Context context) {
        super(context);
    }

    @Override
    protected String name(PcenterCouponBean item) {
        return item.getName();
    }

    @Override
    protected String amount(PcenterCouponBean item) {
        // For example, an amount of 10 shows as "￥10".
        return "￥" + item.getAmount();
    }

    @Override
    protected boolean isSelected(PcenterCouponBean item) {
        return item.isSelected();
    }

    @Override
    protected void setSelected(PcenterCouponBean item, boolean selected) {
        item.setSelected(selected);
    }
}
