/*
 * Carries out the SDK's account, payment and role operations, choosing between built-in dialogs
 * with direct server requests when SDKConfing.TEST_MODE is set and the third-party ISYApi
 * otherwise. initSdk must run before any other call, because setThirdParam fills thirdApi and
 * SDKListener from the SYSDK singleton there. Payment always starts by creating an order on the
 * server in postPay; its reply then goes either to postOrder, which fetches a payment form and
 * opens SYPayActivity, or to the third-party pay with a copied order. Results and failures go back
 * to the game through SDKListener, and any exception thrown in a public method is logged and
 * turned into the matching failure callback.
 */
package com.pelmetia.sdk.open;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.pelmetia.sdk.certification.SYCertification;
import com.pelmetia.sdk.core.ConfigInfo;
import com.pelmetia.sdk.core.SDKConfing;
import com.pelmetia.sdk.core.activity.SYPayActivity;
import com.pelmetia.sdk.core.dialog.SYLoginDialog;
import com.pelmetia.sdk.core.dialog.SYMoneyDialog;
import com.pelmetia.sdk.core.http.HttpCallBack;
import com.pelmetia.sdk.core.http.HttpUtils;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.core.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SYSDKManager {

    private static final String TAG = "SYSDKManager";
    /**
     * Filled by setThirdParam with SYSDK's wrapper; null until initSdk runs.
     */
    private ISYApi thirdApi;//第三方接口

    /**
     * Also filled only by setThirdParam; each callback below uses it, so none of them can report
     * before initSdk.
     */
    public ISdkResultListener SDKListener;

    public void initSdk(Context context) {
        //第三方参数设置
        setThirdParam();
        //获取存储参数
        ConfigInfo.getInstance().init(context);
        SDKConfing.initHttp();
        // In test mode the SDK's CallBack hears of initialisation with an empty message and
        // SUCCESS before the third-party initialisation below runs.
        if (SDKConfing.TEST_MODE) SYSDK.getInstance().getCallBack().initSdk("", ICallBack.SUCCESS);


        try {
            // onInitSuccess is reported only if the third-party initSdk returns without throwing;
            // any exception becomes onInitFailed instead.
            thirdApi.initSdk(context);

            SDKListener.onInitSuccess();
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            SDKListener.onInitFailed("失败");
        }

    }


    public void login(final Activity activity) {
        try {
            if (SDKConfing.TEST_MODE) {
                // Test mode logs in through the SDK's own dialog; its success result arrives as an
                // SYUserInfo.
                SYLoginDialog login = new SYLoginDialog(activity);
                login.setResult(new ICallBack.Result() {
                    @Override
                    public void success(Object msg) {
                        SYUserInfo syUserInfo = (SYUserInfo) msg;
                        // Certification starts with the user's token on SYSDK's current Activity
                        // before the game receives onLoginSuccess.
                        SYCertification.getInstance().startCertification(SYSDK.getInstance().getActivity(), syUserInfo.getToken());
                        SDKListener.onLoginSuccess(syUserInfo);
                    }

                    @Override
                    public void failed(String msg, int flag) {

                    }
                });
                login.show(activity, activity.getFragmentManager());
            } else {
                thirdApi.login(activity);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            SDKListener.onLoginFailed("失败");
        }
    }


    public void switchAccount(final Activity activity) {
        try {
            if (SDKConfing.TEST_MODE) {
                SYLoginDialog login = new SYLoginDialog(activity);
                login.setResult(new ICallBack.Result() {
                    @Override
                    public void success(Object msg) {
                        // A test-mode account switch reports a logout first and then the switch,
                        // so the game sees both in that order.
                        SDKListener.onLogoutSuccess();
                        SDKListener.onSwitchAccountSuccess((SYUserInfo) msg);
                    }

                    @Override
                    public void failed(String msg, int flag) {

                    }
                });
                login.show(activity, activity.getFragmentManager());
            } else {
                thirdApi.switchAccount(activity);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            SDKListener.onSwitchAccountFailed("失败");
        }
    }

    public void logout(Activity activity) {
        try {
            if (SDKConfing.TEST_MODE) {
                // Test mode reports logout success straight away without contacting anyone.
                SDKListener.onLogoutSuccess();
            } else {
                thirdApi.logout(activity);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            SDKListener.onLogoutFailed("失败");
        }
    }

    public void exit(Activity activity) {
        try {
            if (SDKConfing.TEST_MODE) {
                // Test mode reports exit success straight away.
                SDKListener.onExitSuccess();
            } else {
                thirdApi.exit(activity);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            SDKListener.onExitFailed("失败");
        }
    }

    public void pay(final SYOrderInfo orderInfo, final Activity activity) {
        try {
            if (SDKConfing.TEST_MODE) {
                SYMoneyDialog moneyDialog = new SYMoneyDialog(activity);
                moneyDialog.setResult(new ICallBack.Result() {
                    @Override
                    public void success(Object msg) {
                        // The money dialog returns two strings: index 0 is the amount, written
                        // into the order, and index 1 becomes the payment method passed to
                        // postPay.
                        String[] info = (String[]) msg;
                        orderInfo.setMoney(info[0]);
                        postPay(orderInfo, info[1], activity);

                    }

                    @Override
                    public void failed(String msg, int flag) {

                    }
                });
                moneyDialog.show(activity, activity.getFragmentManager());
            } else {
                // Outside test mode the order keeps the amount the game set, and the payment
                // method sent is "0".
                postPay(orderInfo, "0", activity);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            SDKListener.onPayFailed("", "失败");
        }
    }

    public void submitRoleInfo(SYRoleInfo syRoleInfo, Activity activity) {
        try {
            // The server upload is asynchronous, so the third-party submit on the next line runs
            // without waiting for its reply.
            postRole(syRoleInfo);
            thirdApi.submitRoleInfo(syRoleInfo, activity);
        } catch (Exception e) {
            LogUtils.e(TAG, e);
            // SDKListener is checked here because it stays null until initSdk has run.
            if (SDKListener != null)
                SDKListener.onSetRoleInfoFailed("失败");
        }
    }

    private void setThirdParam() {
        // Both values are the SYSDK wrappers, so an implementation or listener set on SYSDK later
        // is still reached through them.
        thirdApi = SYSDK.getInstance().getThirdApi();
        SDKListener = SYSDK.getInstance().getSDKListener();
    }

    //提交订单
    private void postPay(final SYOrderInfo orderInfo, String payType, final Activity activity) {

        Map<String, String> map = new HashMap<>();
        map.put("cp_order_num", orderInfo.getCpOrderId());                  //cp订单号cp_order_num
        map.put("area_server", orderInfo.getServerName());                       //区服信息area_server
        map.put("game_role_name", orderInfo.getRoleName());                 //游戏角色名game_role_name
        map.put("payment_amount", orderInfo.getMoney());                    //支付金额payment_amount
        map.put("payment_method", payType);                                           //支付方式payment_method
        // The map is replaced by the one getRequestParamString returns for the "pay_createOrder"
        // action, and that returned map is what gets posted.
        map = HttpUtils.getRequestParamString(map, "pay_createOrder");
        LogUtils.i(TAG, "pay_createOrder支付创建订单信息：map:" + map.toString());
        HttpUtils.doPost(SDKConfing.CREATE_ORDER, map, new HttpCallBack() {
            @Override
            public void doFailure(String message, final int errorCode) {
                // A transport failure gives the game two onPayFailed calls: first with an empty
                // order id and the error code as text, then with the CP order id and a fixed
                // message.
                SDKListener.onPayFailed("", errorCode + "");
                postFailure("支付创建订单失败");
            }

            @Override
            public void doSucess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    final JSONObject data = json.optJSONObject("data");
                    int code = json.optInt("code");
                    // Only code 200 counts as success; any other code sends the server's "info"
                    // text to the game as the failure message.
                    if (code == 200) {
                        final String orderId = data.optString("order_id");
                        if (SDKConfing.TEST_MODE) {
                            postOrder(orderInfo, orderId);
                        } else {
                            LogUtils.i(TAG, "支付创建订单成功 cpOrderId:" + orderInfo.getCpOrderId() + "__orderId：" + orderId);

                            //渠道订单使用平台订单号作为cpOrderId，原orderInfo记录平台订单号
                            final SYOrderInfo channelOrderInfo = orderInfo.getClone();
                            // Example: for CP order "A1" with returned order_id "P9", the game's
                            // order ends up with cpOrderId "A1" and orderId "P9", while the
                            // channel copy has cpOrderId "P9" and an empty orderId.
                            orderInfo.setOrderId(orderId);
                            channelOrderInfo.setCpOrderId(orderId);
                            channelOrderInfo.setOrderId("");


                            thirdApi.pay(channelOrderInfo, activity);
                        }
                    } else {
                        final String msg = json.optString("info");
                        postFailure(msg);
                        LogUtils.i(TAG, "pay_createOrder支付创建订单失败：code:" + code + "__msg:" + msg);
                    }
                } catch (JSONException e) {//解析失败
                    //日志纪录
                    LogUtils.e(TAG, "pay_createOrder数据解析错误", e);
                    postFailure("支付创建订单失败");
                }
            }

            private void postFailure(String msg) {
                SDKListener.onPayFailed(orderInfo.getCpOrderId(), msg);
            }
        }, "pay_createOrder");
    }

    //获取支付H5
    private void postOrder(final SYOrderInfo orderInfo, final String ordernumber) {

        // Sent with out_trade_no only, as built, without passing through getRequestParamString as
        // the order-creation request does.
        Map<String, String> map = new HashMap<>();
        map.put("out_trade_no", ordernumber);                               //支付订单号out_trade_no
        LogUtils.i(TAG, "payOrder获取支付H5：map:" + map.toString());
        HttpUtils.doPost(SDKConfing.PAY_ORDER, map, new HttpCallBack() {
            @Override
            public void doFailure(String message, final int errorCode) {
                SDKListener.onPayFailed("", errorCode + "");
                postFailure("获取支付H5失败");
            }

            @Override
            public void doSucess(String response) {

                try {
                    final JSONObject json = new JSONObject(response);
                    final JSONObject data = json.optJSONObject("data");
                    int code = json.optInt("code");
                    if (code == 200) {
                        // Success only acts in test mode, where the "form" value from data is
                        // handed to SYPayActivity. Outside test mode nothing follows.
                        if (SDKConfing.TEST_MODE) {
                            Intent intent = new Intent(SYSDK.getInstance().getActivity(), SYPayActivity.class);
                            intent.putExtra("ordernumber", ordernumber);
                            // Putting the whole order into the Intent needs SYOrderInfo to be one
                            // of the types putExtra accepts, such as Serializable or Parcelable.
                            intent.putExtra("orderInfo", orderInfo);
                            intent.putExtra("data", data.optString("form"));
                            SYSDK.getInstance().getActivity().startActivity(intent);
                        }
                    } else {
                        final String msg = json.optString("info");
                        postFailure(msg);
                        LogUtils.i(TAG, "payOrder获取支付H5失败：code:" + code + "__msg:" + msg);
                    }
                } catch (JSONException e) {//解析失败
                    //日志纪录
                    LogUtils.e(TAG, "payOrder数据解析错误", e);
                    postFailure("获取支付H5失败");
                }
            }

            private void postFailure(String msg) {
                SDKListener.onPayFailed(orderInfo.getCpOrderId(), msg);
            }
        }, "payOrder");
    }

    //上传角色信息
    private void postRole(final SYRoleInfo syRoleInfo) {
        // Only server name and role name are sent; a success reply with code 200 ends in
        // onSetRoleInfoSuccess, and every other outcome ends in onSetRoleInfoFailed with the
        // reply's "info" text or a fixed message.
        LogUtils.i(TAG, "roleInfo_getUserInfo cp 上传角色信息：" + syRoleInfo.toString());
        Map<String, String> map = new HashMap<>();
        map.put("area_server", syRoleInfo.getServerName());                       //区服信息area_server
        map.put("game_role_name", syRoleInfo.getRoleName());                 //游戏角色名game_role_name
        HttpUtils.doPost(SDKConfing.GET_USER_INFO, map, new HttpCallBack() {
            @Override
            public void doFailure(String message, final int errorCode) {
                postFailure("上传角色信息失败");
            }

            @Override
            public void doSucess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    JSONObject data = json.optJSONObject("data");
                    int code = json.optInt("code");
                    if (code == 200) {
                        SDKListener.onSetRoleInfoSuccess();
                    } else {
                        final String msg = json.optString("info");
                        postFailure(msg);
                        LogUtils.i(TAG, "roleInfo_getUserInfo 上传角色信息失败：code:" + code + "__msg:" + msg);
                    }
                } catch (JSONException e) {//解析失败
                    //日志纪录
                    LogUtils.e(TAG, "roleInfo_getUserInfo 数据解析错误", e);
                    postFailure("上传角色信息失败");
                }
            }

            private void postFailure(String msg) {
                SDKListener.onSetRoleInfoFailed(msg);
            }
        }, "roleInfo_getUserInfo ");
    }


}
