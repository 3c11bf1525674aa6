/*
 * Holds the one payment in progress, its order and its callback, in a lazily created shared
 * instance. pay checks that channel and game info are complete and that both the main user and the
 * sub user have a token. It then writes the game and channel fields onto the caller's OrderInfo,
 * keeps that order with the callback and starts XTOrderPayActivity. order() and getPck() return
 * what the last accepted pay call stored, and patchOrder replaces only the callback.
 */
package com.ixtalor.paysdk.bean.pay;

import android.content.Context;
import android.content.Intent;

import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.PayCallback;
import com.ixtalor.paysdk.activity.XTOrderPayActivity;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

public class XTPayModel {
    private final static String TAG = "MCPayModel";
    private static XTPayModel payModel = null;
    private OrderInfo currentOrderInfo = null;
    private Context mContext = null;
    private PayCallback pck;

    private XTPayModel() {
    }

    public static XTPayModel Instance() {
        if (payModel == null) {
            payModel = new XTPayModel();
        }
        return payModel;
    }

    public void pay(Context context, OrderInfo orderInfo, PayCallback pck) {
        mContext = context;
        ChannelAndGameInfo cagi = ChannelAndGameInfo.getInstance();
        // A failed check shows a toast and returns without starting the activity or calling the
        // callback, so any earlier order stays stored.
        if(!cagi.haveReadGameInfo()){
            ToastUtil.show(context, "渠道信息异常");
            return;
        }
        LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel subUserInfo = LoginSubUserModel.getInstance();
        LogUtils.e(TAG, "userInfo:" + !TextUtils.isEmpty(userInfo.getToken()) + "----->userInfo2:" + !TextUtils.isEmpty(subUserInfo.getToken()));
        if (userInfo == null || TextUtils.isEmpty(userInfo.getToken()) || subUserInfo == null || TextUtils.isEmpty(subUserInfo.getToken())) {
            LogUtils.e(TAG, "用户未登录");
            ToastUtil.show(context, "用户未登录");
            return;
        }

        this.pck = pck;
        currentOrderInfo = orderInfo;
        // These setters change the caller's OrderInfo object itself, so the caller sees these four
        // values through its own reference.
        currentOrderInfo.setGameID(cagi.getGameId());
        currentOrderInfo.setGameName(cagi.getGameName());
        currentOrderInfo.setChannelID(cagi.getChannelId());
        currentOrderInfo.setChannelName(cagi.getChannelName());

        Intent intent = new Intent(mContext, XTOrderPayActivity.class);
        mContext.startActivity(intent);
    }

    public void patchOrder(PayCallback payCallback) {
        pck = payCallback;
    }

    public OrderInfo order() {
        return currentOrderInfo;
    }

    public PayCallback getPck() {
        return pck;
    }
}
