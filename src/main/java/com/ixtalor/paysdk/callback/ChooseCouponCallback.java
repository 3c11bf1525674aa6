/*
 * Single-method callback whose argument is typed Object, so receivers must cast it.
 */
package com.ixtalor.paysdk.callback;

/**
 * 代金券、优惠券选择回调: 回传带选中状态的整个列表
 */
public interface ChooseCouponCallback {
    void chooseCoupon(Object list);
}
