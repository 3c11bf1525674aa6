/*
 * Runs the checkout screen for one in-game order taken from XTPayModel. It checks real-name state,
 * creates a spend order on the server and shows the balance and the enabled pay methods. It then
 * builds a price breakdown in payMap from voucher, coupon, discount and account-balance entries.
 * Each change re-runs the chain voucher, coupon, discount, balance, so later entries are always
 * recomputed from earlier ones. The pay button goes through a user-info check, a password-free
 * check or a safe-password popup, and a third-party choice before posting payOrderNew. Any alipay
 * or wxpay links are passed to XTPayActivity, and results go back through the XTPayModel callback
 * as "1" or "0".
 */
package com.ixtalor.paysdk.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ixtalor.open.OrderInfo;
import com.ixtalor.open.XTApi;
import com.ixtalor.open.XTAuthenticationCallback;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.adapter.OrderPayCouponAdapter;
import com.ixtalor.paysdk.adapter.OrderPayVoucherAdapter;
import com.ixtalor.paysdk.addiction.AntiAddictionDialog;
import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.base.XTBaseDialog;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.bean.pay.PayInfo;
import com.ixtalor.paysdk.bean.pay.PcenterCouponBean;
import com.ixtalor.paysdk.bean.pay.PcenterVoucherBean;
import com.ixtalor.paysdk.bean.pay.XTPayModel;
import com.ixtalor.paysdk.bean.pay.XTPayTypeBean;
import com.ixtalor.paysdk.callback.ChooseCouponCallback;
import com.ixtalor.paysdk.callback.SafePasswordCallback;
import com.ixtalor.paysdk.callback.ThirdPartyPayCallback;
import com.ixtalor.paysdk.dialog.AuthenticationCustomDialog;
import com.ixtalor.paysdk.dialog.AuthenticationDialog;
import com.ixtalor.paysdk.dialog.AuthenticationOrderDialog;
import com.ixtalor.paysdk.dialog.ConfirmDialog;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.popupwindow.PopupWindowSafePassword;
import com.ixtalor.paysdk.popupwindow.PopupWindowThirdPartyPay;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ProgressUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.ToastUtil;
import com.ixtalor.paysdk.utils.Utils;
import com.ixtalor.paysdk.utils.WaterMarkTextUtil;
import com.ixtalor.paysdk.utils.XTInflaterUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付
 */
public class XTOrderPayActivity extends XTBaseActivity {
    private static String TAG = XTOrderPayActivity.class.getSimpleName();
    private static int START_ACTIVITY_CODE = 100;
    /**
     * Request code for XTPayActivity; onActivityResult reacts only to results carrying this code.
     */
    private static int START_PAY_ACTIVITY_CODE = 200;
    private static int AUTH_STATUS_301 = 301; // 实名审核
    private static int AUTH_STATUS_310 = 310;
    private static int AUTH_STATUS_313 = 313;
    /**
     * Pay codes used both as payMap keys and as the pay_code values sent to the server. The
     * voucher entry uses balancepay, and the account-balance entry uses moneypay.
     */
    private static String PAY_TYPE_ALIPAY = "alipay";
    private static String PAY_TYPE_WXPAY = "wxpay";
    private static String PAY_TYPE_MONEYPAY = "moneypay";
    private static String PAY_TYPE_DISCOUNTPAY = "discountpay";
    private static String PAY_TYPE_COUPONPAY = "couponpay";
    private static String PAY_TYPE_BALANCEPAY = "balancepay";
    private ImageView ivBack;
    private TextView tvOver;
    private ImageView ivGameIcon;
    private TextView tvOrderNumber;
    private TextView tvPropsName;
    private TextView tvGameName;
    private TextView tvOrderPrice;
    private TextView tvVoucherNum;
    private TextView tvCouponNum;
    private TextView tvDiscount;
    private TextView tvDiscountPrice;
    private TextView tvOverPayPrice;
    private TextView tvWelfareCoin;
    private RelativeLayout layoutVoucherPay;
    private RelativeLayout layoutCouponPay;
    private RelativeLayout layoutDiscountPay;
    private RelativeLayout layoutOverPay;
    private ListView listViewVoucher;
    private ListView listViewCoupon;
    private TextView tvPayPrice;
    private TextView tvPay;

    /**
     * Voucher rows shown in listViewVoucher. They are replaced on each voucher response and each
     * time the adapter reports a new selection.
     */
    private List<PcenterVoucherBean> voucherList = new ArrayList<>();
    /**
     * Coupon rows shown in listViewCoupon. The adapter selection callback clears the list and
     * refills it with the adapter's own list.
     */
    private List<PcenterCouponBean> couponList = new ArrayList<>();
    /**
     * Coupon currently selected, kept so updatePayPriceVoucher can re-run the coupon step without
     * losing the user's choice. It is null when no coupon is selected.
     */
    private PcenterCouponBean mCouponBean;
    /**
     * Kept as the server's string and parsed with Double.parseDouble in initPayType and
     * updatePayPriceOrder, so it must hold a number. It stays "0.00" until the order is created.
     */
    private String balance = "0.00";          // 可用余额
    /**
     * Value in tenths of the full price: the discount step multiplies it by 0.1, so 8 means paying
     * 80% of what is left. The default 10 means no discount.
     */
    private double app_discount = 10;         // 游戏折扣优惠
    private double pay_extend_id = 0f;        // 游戏折扣优惠ID
    /**
     * Full product price, set once from the order and never reduced. Every step of the breakdown
     * subtracts its entries from this value.
     */
    private double payPrice;
    /**
     * Server order number from a successful createSpendOrderNews response. It is sent as
     * ordernumber when paying.
     */
    private String ordernumber = "";
    private OrderInfo orderInfo;
    private boolean is_enable_order_pay = false;          // 是否启用余额支付
    private boolean is_enable_discount_pay = false;       // 是否启用折扣优惠
    private boolean is_enable_coupon = false;             // 是否启用优惠券
    private boolean is_enable_voucher = false;            // 是否启用代金券
    /**
     * initPayType also sets this to true whenever balance pay is enabled and the balance is above
     * zero, so the balance is used by default.
     */
    private boolean is_order_pay = false;                 // 是否启用余额支付(用户是否点击)
    /**
     * Keyed by pay code, so each method appears at most once. The voucher (its whole balance),
     * coupon, discount and balance entries cover the price or part of it; a third-party entry,
     * added at payment, pays what they leave.
     */
    private Map<String, XTPayTypeBean> payMap = new HashMap<>();
    /**
     * Passed to PopupWindowThirdPartyPay. It stays null, or keeps its earlier map, when the server
     * sends no payList.
     */
    private Map<String, Boolean> payTypeList;        // 普通支付类型
    private Map<String, Boolean> payTypeListExtend;  // 代币券支付类型
    private OrderPayVoucherAdapter voucherAdapter;
    private OrderPayCouponAdapter couponAdapter;
    /**
     * Becomes true only after the order is created. Until then a tap on the pay button re-runs
     * checkVisitor instead of paying.
     */
    private boolean btn_pay_enable = false;  // 是否点击
    private ProgressUtils progressUtils;
    /**
     * Each auth dialog opened here is added to this list, so dismissAllowingStateLoss can close
     * them all at once.
     */
    private final List<XTBaseDialog> dialogs = new ArrayList<>();
    /**
     * Held in a field so the dialog's own button listeners can dismiss it.
     */
    private ConfirmDialog confirmDialog;

    /**
     * FLAG_SECURE is added before the window gets content, so the pay screen cannot be captured in
     * screenshots or shown on non-secure displays. Views are bound before listeners are attached,
     * and initData runs last because it starts requests whose responses write into those views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_order_pay"));
        progressUtils = new ProgressUtils(this);
        initView();                                         // 初始化布局View
        initListener();                                     // 初始化控件监听
        initData();
    }

    /**
     * Binds the views by resource name and fills in the order fields known before any request. The
     * watermark uses the logged-in username, or an empty string when there is no user.
     */
    private void initView() {
        LoginUserModel userInfo = LoginUserModel.getInstance();
        String watermarkText = "";
        if (userInfo != null) {
            watermarkText = userInfo.getUsername();
        }
        new WaterMarkTextUtil().setWaterMarkTextBg(findViewById(getId("xt_layout_watermark")), this, watermarkText); // 水印
        ivBack = findViewById(getId("xt_iv_back"));
        tvOver = findViewById(getId("xt_tv_over"));
        tvWelfareCoin = findViewById(getId("xt_tv_welfare_coin"));
        tvOrderNumber = findViewById(getId("xt_tv_order_number"));
        ivGameIcon = findViewById(getId("xt_iv_game_icon"));
        tvGameName = findViewById(getId("xt_tv_game_name"));
        tvPropsName = findViewById(getId("xt_tv_props_name"));
        tvOrderPrice = findViewById(getId("xt_tv_price"));
        layoutVoucherPay = findViewById(getId("xt_layout_voucher_pay"));
        tvVoucherNum = findViewById(getId("xt_tv_voucher_num"));
        listViewVoucher = findViewById(getId("xt_list_view_voucher"));

        layoutCouponPay = findViewById(getId("xt_layout_coupon_pay"));
        tvCouponNum = findViewById(getId("xt_tv_coupon_num"));
        listViewCoupon = findViewById(getId("xt_list_view_coupon"));

        layoutDiscountPay = findViewById(getId("xt_layout_discount_pay"));
        tvDiscount = findViewById(getId("xt_tv_discount"));
        tvDiscountPrice = findViewById(getId("xt_tv_discount_price"));

        layoutOverPay = findViewById(getId("xt_layout_over_pay"));
        tvOverPayPrice = findViewById(getId("xt_tv_over_pay_price"));

        tvPayPrice = findViewById(getId("xt_tv_pay_amount"));
        tvPay = findViewById(getId("xt_tv_pay"));

        // 设置界面数据
        orderInfo = XTPayModel.Instance().order();
        // Reads the order from the XTPayModel singleton, so an order must already be stored there
        // before this activity starts.
        payPrice = orderInfo.getProductPrice();
        tvOrderNumber.setText("订单编号:  " + orderInfo.getCpNumber());
        tvPropsName.setText(orderInfo.getProductName());
        tvOrderPrice.setText("￥" + orderInfo.getProductPrice());
        tvGameName.setText(orderInfo.getGameName());
        tvPayPrice.setText("￥" + payPrice);

        // 代金券ListView适配器
        voucherAdapter = new OrderPayVoucherAdapter(this);
        // Both adapters start empty. Rows arrive later from analyzeVoucher and analyzeCoupon,
        // which recalculate the list height after setting data.
        listViewVoucher.setAdapter(voucherAdapter);
        fixListViewHeight(listViewVoucher);

        // 优惠券ListView适配器
        couponAdapter = new OrderPayCouponAdapter(this);
        listViewCoupon.setAdapter(couponAdapter);
    }

    private void initListener() {
        // The adapter passes back the whole list with updated selection flags. The loop keeps the
        // last selected item, so if none is selected couponBean stays null and the coupon entry is
        // removed from payMap.
        couponAdapter.setCouponCallback(new ChooseCouponCallback() {
            @Override
            public void chooseCoupon(Object list) {
                List<PcenterCouponBean> vList = (List<PcenterCouponBean>) list;
                couponList.clear();
                couponList.addAll(vList);
                couponAdapter.setData(couponList);
                PcenterCouponBean couponBean = null;
                if (couponList != null && couponList.size() > 0) {
                    for (int i = 0; i < couponList.size(); i++) {
                        if (couponList.get(i).isSelected()) {
                            couponBean = couponList.get(i);
                        }
                    }
                }
                // Stored before the price update so a later voucher change reapplies this same
                // coupon.
                mCouponBean = couponBean;
                updatePayPriceCoupon(couponBean);
            }
        });
        // Same pattern for vouchers, taking the last selected row. No separate field is needed
        // because payMap keeps the voucher entry and updatePayPriceVoucher reapplies mCouponBean.
        voucherAdapter.setCouponCallback(new ChooseCouponCallback() {
            @Override
            public void chooseCoupon(Object list) {
                List<PcenterVoucherBean> vList = (List<PcenterVoucherBean>) list;
                XTOrderPayActivity.this.voucherList.clear();
                XTOrderPayActivity.this.voucherList.addAll(vList);
                voucherAdapter.setData(XTOrderPayActivity.this.voucherList);
                PcenterVoucherBean voucherBean = null;
                if (XTOrderPayActivity.this.voucherList != null && XTOrderPayActivity.this.voucherList.size() > 0) {
                    for (int i = 0; i < XTOrderPayActivity.this.voucherList.size(); i++) {
                        if (XTOrderPayActivity.this.voucherList.get(i).isSelected()) {
                            voucherBean = XTOrderPayActivity.this.voucherList.get(i);
                        }
                    }
                }
                updatePayPriceVoucher(voucherBean);
            }
        });
        // Both header taps only toggle the list's visibility and swap the arrow icon to match.
        // Selection and price are left as they are.
        tvVoucherNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = listViewVoucher.getVisibility();
                if (visibility == View.VISIBLE) {
                    listViewVoucher.setVisibility(View.GONE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvVoucherNum);
                } else {
                    listViewVoucher.setVisibility(View.VISIBLE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvVoucherNum);
                }
            }
        });

        tvCouponNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int visibility = listViewCoupon.getVisibility();
                if (visibility == View.VISIBLE) {
                    listViewCoupon.setVisibility(View.GONE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvCouponNum);
                } else {
                    listViewCoupon.setVisibility(View.VISIBLE);
                    Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvCouponNum);
                }
            }
        });

        // Toggles use of the account balance. When turning it off, the moneypay entry is removed
        // first so the recomputed total no longer counts it. Turning it on lets
        // updatePayPriceOrder add a fresh entry sized to what is still unpaid.
        layoutOverPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (is_order_pay) {
                    is_order_pay = false;
                    payMap.remove(PAY_TYPE_MONEYPAY);
                    updatePayPriceOrder();
                } else {
                    is_order_pay = true;
                    updatePayPriceOrder();
                }
            }
        });

        // A breakdown that draws on the account balance or a voucher needs the user-info chain:
        // phone bound, safe password set, and either password-free or a password entry. With
        // neither, or with an empty map, it goes straight to the third-party step. The loop below
        // only logs the entries.
        tvPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (btn_pay_enable) {
                    if (payMap != null && payMap.size() > 0) {
                        if (payMap.containsKey(PAY_TYPE_MONEYPAY) || payMap.containsKey(PAY_TYPE_BALANCEPAY)) {
                            getUserInfo();
                            for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
                                XTPayTypeBean value = entry.getValue();
                                LogUtils.logerI(TAG, "支付方式： " + entry.getKey() + "  " + value.getPay_amount() + "  " + value.getPay_code() + "  " + value.getPay_extend_id());
                            }
                        } else {
                            showThirdPartyPay("");
                        }
                    } else {
                        showThirdPartyPay("");
                    }
                } else {
                    // Before an order exists, the tap retries the real-name check, which leads to
                    // order creation.
                    checkVisitor();
                }
            }
        });

        // Leaving with the back arrow reports failure ("0") to the XTPayModel callback.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                failCallback();
            }
        });
    }

    /**
     * Starting the screen runs the same check the pay button uses before an order exists.
     */
    private void initData() {
        checkVisitor();
    }

    /**
     * 游客模式验证是否实名认证
     */
    private void checkVisitor() {
        // The dialog is shown only when idCardStatus is non-zero and no id card is on record. In
        // every other case the order is created straight away.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (userInfo.getIdCardStatus() != 0 && userInfo.getIdcard().isEmpty()) {
            showAuthenticationOrderDialog(); // 显示非强制实名认证弹窗
        } else {
            createOrder(); // 实名认证后创建订单
        }
    }

    /**
     * The auth button opens the full AuthenticationDialog when no id card is stored, or else asks
     * the server for the identity code through getUserPi. The sure button only closes this dialog.
     */
    private void showAuthenticationOrderDialog() {
        AuthenticationOrderDialog dialog = new AuthenticationOrderDialog.Builder().show(this, getFragmentManager());
        dialogs.add(dialog);
        dialog.setAuthListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginUserModel userInfo = LoginUserModel.getInstance();
                if (com.ixtalor.paysdk.utils.TextUtils.isEmpty(userInfo.getIdcard())) {
                    showAuthenticationDialog(XTOrderPayActivity.this);
                } else {
                    getUserPi();
                }
            }
        });
        dialog.setSureListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * On success every tracked dialog is closed and checkVisitor runs again, so order creation
     * follows. On failure a two-button failure dialog is shown on top.
     */
    private void showAuthenticationDialog(Context context) {
        AuthenticationDialog dialog = new AuthenticationDialog.Builder().show(context, getFragmentManager());
        dialogs.add(dialog);
        dialog.setAuthenticationListener(new AuthenticationDialog.AuthenticationListener() {
            @Override
            public void authenticationSuccess() {   // 实名认证成功回调
                dismissAllowingStateLoss();
                checkVisitor();
            }

            @Override
            public void authenticationFailure() {  // 实名认证失败回调
                showAuthenticationFailureDialog(XTOrderPayActivity.this);
            }
        });
    }

    /**
     * 实名认证失败弹窗
     *
     * @param context
     */
    private void showAuthenticationFailureDialog(Context context) {
        // The cast assumes an Activity; the only caller passes this activity.
        Activity activity = (Activity) context;
        Bundle bundle = new Bundle();
        bundle.putString(AuthenticationCustomDialog.EXTRA_TITLE, activity.getString(XTInflaterUtils.getString(activity, "xt_string_auth_failure")));
        bundle.putString(AuthenticationCustomDialog.EXTRA_MESSAGE, activity.getString(XTInflaterUtils.getString(activity, "xt_string_auth_failure_content")));
        bundle.putString(AuthenticationCustomDialog.EXTRA_LEFT_BUTTON, "返回实名认证");
        bundle.putString(AuthenticationCustomDialog.EXTRA_RIGHT_BUTTON, "进入游客模式");
        bundle.putInt(AuthenticationCustomDialog.EXTRA_BUTTON_TYPE, AuthenticationCustomDialog.TYPE_BUTTON_2);
        AuthenticationCustomDialog dialog = new AuthenticationCustomDialog();
        dialog.showDialog(activity.getFragmentManager(), AuthenticationCustomDialog.class.getSimpleName(), bundle);
        dialogs.add(dialog);
        // The left button reopens the real-name form. The right button closes all tracked dialogs
        // and finishes the activity.
        dialog.setLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAuthenticationDialog(context);
            }
        });
        dialog.setRightListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissAllowingStateLoss();
                finish();
            }
        });
    }

    /**
     * Closes every dialog that was added to dialogs.
     */
    private void dismissAllowingStateLoss() {
        for (XTBaseDialog d : dialogs) {
            d.dismissAllowingStateLoss();
        }
    }

    /**
     * 用户登录创建订单
     */
    private void createOrder() {
        // Sends only when both the main token and the sub-account uid are present. Otherwise
        // nothing happens and the pay button stays disabled. The reply arrives in mNetworkCallback
        // under the tag createSpendOrderNews.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        LoginSubUserModel subUserInfo = LoginSubUserModel.getInstance();
        if (null != userInfo && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(userInfo.getToken()) && null != subUserInfo && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(subUserInfo.getUid())) {
            Map<String, String> map = new HashMap<>();
            map.put("cpnumber", orderInfo.getCpNumber());
            // The double is turned into text by concatenation, so a price of 6 is sent as "6.0".
            map.put("orderamount", orderInfo.getProductPrice() + "");
            map.put("goods_name", orderInfo.getProductName());
            map.put("goods_desc", orderInfo.getProductDesc());
            map.put("uid", subUserInfo.getUid());
            map.put("token", userInfo.getToken());
            HttpCom.POST(NetRequestURL.createSpendOrderNews, mNetworkCallback, map, "createSpendOrderNews");
        }
    }

    /**
     * 获取优惠券
     */
    private void getCoupon() {
        // Sends the full payPrice as orderamount. It is started from the voucher response handlers
        // only, so coupons are fetched after vouchers.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (null != userInfo && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", "1");
            map.put("orderamount", payPrice + "");
            HttpCom.POST(NetRequestURL.getCouponList, mNetworkCallback, map, "getCouponList");
        }
    }

    /**
     * 获取代金券
     */
    private void getVoucher() {
        // Started from initPayType when voucher pay is enabled. Its reply, success or failure,
        // goes on to request coupons when coupons are enabled.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (null != userInfo && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(userInfo.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", userInfo.getToken());
            map.put("page", "1");
            map.put("orderamount", payPrice + "");
            HttpCom.POST(NetRequestURL.getVouchersList, mNetworkCallback, map, "getVouchersList");
        }
    }

    /**
     * 获取用户信息
     */
    private void getUserInfo() {
        // The reply is handled by analyzeUserInfo, which decides between a setup prompt, the
        // password-free check and nothing.
        LoginUserModel loginUser = LoginUserModel.getInstance();
        if (null != loginUser && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(loginUser.getToken())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("token", loginUser.getToken());
            HttpCom.POST(NetRequestURL.getUserInfo, mNetworkCallback, map, "GetUserInfo");
        }
    }

    /**
     * 查询服务端实名认证返回身份码
     */
    private void getUserPi() {
        // Sends the stored real name and id card with the token. The reply goes to
        // mNetWorkGetPiCallback rather than the shared callback.
        LoginUserModel userInfo = LoginUserModel.getInstance();
        if (null != userInfo && !TextUtils.isEmpty(userInfo.getToken())) {
            HashMap<String, String> map = new HashMap<>();
            map.put("realname", userInfo.getRealname());
            map.put("idcard", userInfo.getIdcard());
            map.put("token", userInfo.getToken());
            HttpCom.POST(NetRequestURL.getUserPi, mNetWorkGetPiCallback, map, "getUserPi");
        }
    }

    /**
     * 实名认证失败回调处理
     */
    private void authenticationFail() {
        // All identity-code failures lead back to the non-mandatory real-name dialog.
        showAuthenticationOrderDialog();
    }

    /**
     * 查询服务器身份码
     */
    NetWorkCallback mNetWorkGetPiCallback = new NetWorkCallback() {
        // With code 1, real_status 0 reports code 2 to the app's authentication callback and
        // retries checkVisitor. real_status 1 reports code 3 and returns to the dialog, and any
        // other status returns to the dialog without a report. A missing real_status makes getInt
        // throw, which the catch also routes to the dialog.
        @Override
        public void onSuccess(String response, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + response);
            if (tag.equals("getUserPi")) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    JSONObject data = jsonObject.optJSONObject("data");
                    int code = jsonObject.optInt("code");
                    if (code == 1) {
                        int real_status = data.getInt("real_status");
                        String pi = data.optString("pi");
                        int data_code = data.optInt("data_code");
                        LoginUserModel userModel = LoginUserModel.getInstance();
                        // The identity code is stored only when the server sends a non-empty one.
                        if (!TextUtils.isEmpty(pi)) {
                            userModel.setPi(pi);
                        }
                        XTUserResult xtUserResult = new XTUserResult();
                        xtUserResult.setIdCard(userModel.getIdcard());
                        xtUserResult.setRealName(userModel.getRealname());
                        xtUserResult.setToken(LoginSubUserModel.getInstance().getToken());
                        xtUserResult.setUid(LoginSubUserModel.getInstance().getUid());
                        xtUserResult.setNickname(LoginSubUserModel.getInstance().getNickname());
                        XTAuthenticationCallback callback = XTApi.getInstance().getAuthenticationCallback();
                        if (0 == real_status) {
                            xtUserResult.setCode(2);
                            if (callback != null) {
                                callback.onCallback(xtUserResult);
                            }
                            checkVisitor();
                        } else if (1 == real_status) {
                            xtUserResult.setCode(3); // 返回实名认证
                            if (callback != null) {
                                callback.onCallback(xtUserResult);
                            }
                            authenticationFail();
                        } else {
                            authenticationFail();
                        }
                    } else {
                        String msg = jsonObject.optString("msg");
                        // An invalid-token code is first passed to the shared response handler,
                        // then the dialog is shown as for any other failure.
                        if (ResponseCodeUtil.CODE_TOKEN_INVALID == code) {
                            ResponseCodeUtil.getInstance().responseDealWith(XTOrderPayActivity.this, code, msg);
                        }
                        authenticationFail();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    authenticationFail();
                }
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + error);
            authenticationFail();
        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
            authenticationFail();
        }
    };

    /**
     * One callback serves every request sent with it and dispatches on the tag each request method
     * passes. The JSON parsers may throw, and that is logged here.
     */
    NetWorkCallback mNetworkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String response, String tag) {
            try {
                if (tag.equals("createSpendOrderNews")) {
                    analyzeCreateOrder(response);
                }
                if (tag.equals("getVouchersList")) {
                    analyzeVoucher(response);
                    // 获取优惠券数据
                    if (is_enable_coupon) {
                        // Coupons are requested only after the voucher reply has been applied.
                        // This order lets analyzeCoupon deselect vouchers when the first coupon
                        // alone covers the price.
                        getCoupon();
                    }
                }
                if (tag.equals("getCouponList")) {
                    analyzeCoupon(response);
                }
                if (tag.equals("GetUserInfo")) {
                    analyzeUserInfo(response);
                }
                if (tag.equals("checkFreePassword")) {
                    analyzeFreePassword(response);
                }
                if (tag.equals("payOrderNew")) {
                    if (progressUtils != null) {
                        progressUtils.closeProgressDialog();
                    }
                    analyzePayOrder(response);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                LogUtils.logerI(TAG, tag + ":数据解析异常");
            }
        }

        @Override
        public void onFailure(String error, String tag) {
            LogUtils.logerI(TAG, tag + " onFailure：" + error);
            // A failed pay request drops the third-party entries so the next attempt adds a new
            // one for the current remaining amount. Voucher, coupon, discount and balance entries
            // stay.
            if (tag.equals("payOrderNew")) {
                payMap.remove(PAY_TYPE_ALIPAY);
                payMap.remove(PAY_TYPE_WXPAY);
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
            }
            // A failed voucher request hides the voucher row but still continues the chain to the
            // coupon request.
            if (tag.equals("getVouchersList")) {
                layoutVoucherPay.setVisibility(View.GONE);
                if (is_enable_coupon) {
                    getCoupon();
                }
            }
            if (tag.equals("payOrderNew")) {
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
            }

        }

        @Override
        public void onCancelled(org.xutils.common.Callback.CancelledException cex, String tag) {
            LogUtils.logerI(TAG, tag + "请求取消");
            if (tag.equals("payOrderNew")) {
                if (progressUtils != null) {
                    progressUtils.closeProgressDialog();
                }
            }
        }
    };

    /**
     * 解析创建预支付订单
     *
     * @param response
     */
    private void analyzeCreateOrder(String response) throws JSONException {
        // Code 1 enables the pay button and stores the order number, discount and balance. It
        // builds the two pay-method maps from payList and payListExtend, then calls initPayType.
        // Code 301 reopens the real-name dialog, code 302 runs the online-time check, and any
        // other code goes to the shared response handler.
        LogUtils.i(TAG, "创建预支付订单:" + response);
        JSONObject object = new JSONObject(response);
        int code = object.optInt("code");
        if (code == 1) {
            btn_pay_enable = true;
            JSONObject data = object.optJSONObject("data");
            ordernumber = data.optString("ordernumber"); // 订单号
            String gameIcon = data.optString("game_icon"); // 游戏图标
            Utils.fillImage(ivGameIcon, gameIcon); // 加载图片
            JSONObject appDiscount = data.optJSONObject("app_discount"); // 游戏优惠折扣
            // optInt gives 0 when the field is missing, and the result is stored in a double
            // field.
            pay_extend_id = appDiscount.optInt("pay_extend_id"); // 游戏优惠折扣ID
            app_discount = appDiscount.optDouble("value"); // 优惠折扣
            data.optString("money"); // 订单金额
            String welfare = data.optString("welfare"); // 福利币
            // This string is later parsed as a number, so the server must send a numeric balance.
            balance = data.optString("balance"); // 余额

            tvOver.setText(balance);
            tvWelfareCoin.setText(welfare);
            JSONArray payList = data.optJSONArray("payList"); // 显示支付列表
            // Each entry maps pay_code to its pay_status flag. optBoolean gives false when the
            // flag is missing, so such a method counts as disabled.
            if (payList != null && payList.length() > 0) {
                payTypeList = new HashMap<>();
                for (int i = 0; i < payList.length(); i++) {
                    JSONObject jsonObject = payList.optJSONObject(i);
                    String payCode = jsonObject.optString("pay_code");
                    boolean isEnable = jsonObject.optBoolean("pay_status");
                    payTypeList.put(payCode, isEnable);
                }
            }
            JSONArray payListExtend = data.optJSONArray("payListExtend"); // 显示扩展支付列表
            if (payListExtend != null && payListExtend.length() > 0) {
                payTypeListExtend = new HashMap<>();
                for (int i = 0; i < payListExtend.length(); i++) {
                    JSONObject jsonObject = payListExtend.optJSONObject(i);
                    String payCode = jsonObject.optString("pay_code");
                    boolean isEnable = jsonObject.optBoolean("pay_status");
                    payTypeListExtend.put(payCode, isEnable);
                }
            }
            initPayType(); // 显示支付类型
        } else {
            String msg = object.optString("msg");
            if (code == AUTH_STATUS_301) {
                showAuthenticationOrderDialog(); // 实名认证
            } else if (code == 302) {
                checkOnlineTime(msg);
            } else {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
            }
        }
    }

    /**
     * Used for code 302. It asks getUserIndulgeNew about the user. If the reply has code 1 and
     * data code 0, or any code other than 1, the original message is toasted. If the reply has
     * code 1 and a non-zero data code, the anti-addiction screen opens. Network failure and
     * cancellation do nothing. The URL constant doubles as the request tag.
     */
    private void checkOnlineTime(final String msg) {
        LoginUserModel loginUser = LoginUserModel.getInstance();
        if (com.ixtalor.paysdk.utils.TextUtils.isEmpty(loginUser.getToken())) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", loginUser.getToken());
        HttpCom.POST(NetRequestURL.getUserIndulgeNew, new NetWorkCallback() {
            @Override
            public void onSuccess(String response, String tag) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int resultCode = jsonObject.optInt("code");
                    JSONObject data = jsonObject.optJSONObject("data");
                    int statusCode = data.optInt("code");
                    if (resultCode == 1) {
                        if (statusCode == 0) {
                            ToastUtil.show(XTOrderPayActivity.this, msg);
                        } else {
                            showOnlineTimeOut();
                        }
                    } else {
                        ToastUtil.show(XTOrderPayActivity.this, msg);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(String error, String tag) {

            }

            @Override
            public void onCancelled(org.xutils.common.Callback.CancelledException ex, String tag) {

            }
        }, map, NetRequestURL.getUserIndulgeNew);
    }

    /**
     * Opens the AntiAddictionDialog activity and closes the pay screen. No pay result callback is
     * sent on this path.
     */
    private void showOnlineTimeOut() {
        Intent intent = new Intent(XTOrderPayActivity.this, AntiAddictionDialog.class);
        startActivity(intent);
        finish();
    }

    /**
     * 可用代金券
     *
     * @param response
     */
    private void analyzeVoucher(String response) throws JSONException {
        // Code 1 shows the server's total, replaces voucherList and preselects the first voucher.
        // It then starts the price chain with that voucher. An empty list or any other code hides
        // the section and runs the chain with no voucher, which removes the balancepay entry.
        LogUtils.logerI(TAG, "可用代金券：" + response);
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.optInt("code");
        if (code == 1) {
            JSONObject data = jsonObject.optJSONObject("data");
            int total = data.optInt("total");
            tvVoucherNum.setText("共" + total + "张可用");
            JSONArray list = data.optJSONArray("list");
            PcenterVoucherBean usedVoucherBean = null;
            if (list != null && list.length() > 0) {
                layoutVoucherPay.setVisibility(View.VISIBLE);
                listViewVoucher.setVisibility(View.VISIBLE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvVoucherNum);
                voucherList.clear();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    PcenterVoucherBean voucherBean = new PcenterVoucherBean();
                    voucherBean.setId(object.optInt("id"));
                    voucherBean.setExpire(object.optString("expire"));
                    voucherBean.setName(object.optString("name"));
                    // The integer money comes from "balance", while the string balance comes from
                    // "surplusbalance". The string is what the voucher entry pays.
                    voucherBean.setMoney(object.optInt("balance"));
                    voucherBean.setBalance(object.optString("surplusbalance"));
                    if (i == 0) {
                        voucherBean.setSelected(true);
                        usedVoucherBean = voucherBean;
                    } else {
                        voucherBean.setSelected(false);
                    }
                    voucherList.add(voucherBean);
                }
                voucherAdapter.setData(voucherList);
                fixListViewHeight(listViewVoucher);
                updatePayPriceVoucher(usedVoucherBean);
            } else {
                layoutVoucherPay.setVisibility(View.GONE);
                listViewVoucher.setVisibility(View.GONE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvVoucherNum);
                updatePayPriceVoucher(null);
            }
        } else {
            layoutVoucherPay.setVisibility(View.GONE);
            updatePayPriceVoucher(null);
        }
    }

    /**
     * 可用优惠券
     *
     * @param response
     */
    private void analyzeCoupon(String response) throws JSONException {
        // Code 1 adds the coupons, preselects the first one and applies it through
        // updatePayPriceCoupon. An empty list or another code applies no coupon. The total text
        // comes straight from the server's total field.
        LogUtils.logerI(TAG, "可用优惠券：" + response);
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.optInt("code");
        if (code == 1) {
            JSONObject data = jsonObject.optJSONObject("data");
            int total = data.optInt("total");
            tvCouponNum.setText("共" + total + "张可用");
            JSONArray list = data.optJSONArray("list");
            PcenterCouponBean usedCouponBean = null;
            if (list != null && list.length() > 0) {
                listViewCoupon.setVisibility(View.VISIBLE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_up")), tvCouponNum);
                for (int i = 0; i < list.length(); i++) {
                    JSONObject object = list.optJSONObject(i);
                    PcenterCouponBean couponBean = new PcenterCouponBean();
                    couponBean.setId(object.optInt("id"));
                    couponBean.setAmount(object.optString("amount"));
                    couponBean.setStartfee(object.optString("startfee"));
                    couponBean.setStarttime(object.optInt("starttime"));
                    couponBean.setEndtime(object.optInt("endtime"));
                    couponBean.setReasons(object.optString("reasons"));
                    couponBean.setRange(object.optString("range"));
                    couponBean.setExpire(object.optString("expire"));
                    couponBean.setMoney(object.optString("money"));
                    couponBean.setName(object.optString("name"));
                    couponBean.setDesc(object.optString("desc"));
                    if (i == 0) {
                        couponBean.setSelected(true);
                        usedCouponBean = couponBean;
                        // 优惠券面额够支付取消代金卷
                        if (Double.parseDouble(couponBean.getAmount()) >= orderInfo.getProductPrice()) {
                            // Example: with a product price of 30 and a first coupon amount of 30,
                            // every voucher is deselected and the voucher entry is removed. The
                            // chain run here still uses the earlier mCouponBean, and the call
                            // after the loop applies the new coupon.
                            for (int j = 0; j < voucherList.size(); j++) {
                                voucherList.get(j).setSelected(false);
                            }
                            voucherAdapter.setData(voucherList);
                            fixListViewHeight(listViewVoucher);
                            updatePayPriceVoucher(null);
                        }
                    } else {
                        couponBean.setSelected(false);
                    }
                    couponList.add(couponBean);
                }
                couponAdapter.setData(couponList);
                fixListViewHeight(listViewCoupon);
                mCouponBean = usedCouponBean;
                updatePayPriceCoupon(usedCouponBean);
            } else {
                listViewCoupon.setVisibility(View.GONE);
                Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_down")), tvCouponNum);
                updatePayPriceCoupon(null);
            }
        } else {
            updatePayPriceCoupon(null);
        }
    }

    /**
     * 解析用户信息
     */
    private void analyzeUserInfo(String response) throws JSONException {
        // Code 1 with no mobile prompts to bind a phone. has_password 1 goes on to
        // checkFreePassword, and anything else prompts to set a safe password. An invalid-token
        // code goes to the shared handler, and other failures are only logged.
        LogUtils.i(TAG, "用户信息数据:" + response);
        JSONObject jsonObject = new JSONObject(response);
        JSONObject data = jsonObject.optJSONObject("data");
        int code = jsonObject.optInt("code");
        if (code == 1) {
            JSONObject userInfo = data.optJSONObject("userInfo"); // 用户数据
            String mobile = userInfo.optString("mobile");  // 是否绑定手机
            int has_password = userInfo.optInt("has_password"); // 是否设置安全密码
            if (com.ixtalor.paysdk.utils.TextUtils.isEmpty(mobile)) {
                showConfirmDialog("还未绑定手机号，现在去绑定？");
            } else if (has_password == 1) {
                checkFreePassword();
            } else {
                showConfirmDialog("还未设置安全密码，现在去设置？");
            }
        } else {
            String msg = jsonObject.optString("msg");
            if (ResponseCodeUtil.CODE_TOKEN_INVALID == code) {
                ResponseCodeUtil.getInstance().responseDealWith(this, code, msg);
            }
            LogUtils.e(TAG, "个人信息获取失败" + msg);
        }
    }

    /**
     * 是否免密支付
     *
     * @param response
     */
    private void analyzeFreePassword(String response) throws JSONException {
        // A true status skips the password and goes to the third-party step with an empty pay
        // token. Otherwise the safe-password popup supplies the token. Replies with a code other
        // than 1 do nothing.
        LogUtils.logerI(TAG, "免密支付：" + response);
        JSONObject jsonObject = new JSONObject(response);
        int code = jsonObject.optInt("code");
        if (code == 1) {
            JSONObject data = jsonObject.optJSONObject("data");
            boolean status = data.optBoolean("status");
            if (status) {
                showThirdPartyPay("");
            } else {
                showSafePassword(); // 显示安全密码弹窗
            }
        }
    }

    /**
     * 解析订单支付结果
     *
     * @param response
     */
    private void analyzePayOrder(String response) throws JSONException {
        // Code 1 with entries keeps only the wxpay and alipay results. If any are kept they go to
        // XTPayActivity. If none are kept, the internal methods are taken as having covered the
        // order, so success is reported and the screen closes. An empty data array or any other
        // code toasts the message, drops the third-party entries and reports failure while the
        // screen stays open.
        LogUtils.i(TAG, "订单支付结果:" + response);
        JSONObject object = new JSONObject(response);
        int code = object.optInt("code");
        if (code == 1) {
            JSONArray data = object.optJSONArray("data");
            if (data != null && data.length() > 0) {
                ArrayList<PayInfo> payUrlList = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject jsonObject = data.optJSONObject(i);
                    if (jsonObject != null) {
                        String name = jsonObject.optString("name"); // 支付类型
                        String result = jsonObject.optString("result"); // 支付连接
                        if (name.equals(PAY_TYPE_WXPAY) || name.equals(PAY_TYPE_ALIPAY)) {// 只收集支付宝和微信的支付信息
                            PayInfo payInfo = new PayInfo();
                            payInfo.setName(name);
                            payInfo.setResult(result);
                            payUrlList.add(payInfo);
                        }
                    }
                }
                if (!payUrlList.isEmpty() && payUrlList.size() > 0) {
                    Intent intent = new Intent(this, XTPayActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("payUrlList", payUrlList);
                    intent.putExtras(bundle);
                    startActivityForResult(intent, START_PAY_ACTIVITY_CODE);
                } else {
                    successCallback();
                    finish();
                }

            } else {
                ToastUtil.show(XTOrderPayActivity.this, object.optString("msg"));
                payMap.remove(PAY_TYPE_ALIPAY);
                payMap.remove(PAY_TYPE_WXPAY);
                failCallback();
            }
        } else {
            ToastUtil.show(XTOrderPayActivity.this, object.optString("msg"));
            payMap.remove(PAY_TYPE_ALIPAY);
            payMap.remove(PAY_TYPE_WXPAY);
            failCallback();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == START_PAY_ACTIVITY_CODE) {
            if (resultCode == 666) {
                String pay_result = data.getStringExtra("pay_result");
                if (pay_result.equals("1")) {
                    finish();
                } else if (pay_result.equals("0")) {
                    payMap.remove(PAY_TYPE_ALIPAY);
                    payMap.remove(PAY_TYPE_WXPAY);
                }
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only Back reports failure; the default handling then finishes the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            failCallback();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets the four feature flags from the extended list and shows or hides their rows. Only the
     * voucher flag starts a request; the coupon request follows from the voucher reply.
     */
    private void initPayType() {
        // payTypeListExtend stays null when the server sends no extended list. All extended
        // options then keep their default false flags and their rows are not set up. A code
        // missing from the list counts as not enabled.
        if (payTypeListExtend != null) {
            // 是否启用代金券
            is_enable_voucher = Boolean.TRUE.equals(payTypeListExtend.get(PAY_TYPE_BALANCEPAY));
            if (is_enable_voucher) {
                layoutVoucherPay.setVisibility(View.VISIBLE);
                // Begins the chain of requests: the voucher reply leads to the coupon request, and
                // each reply re-runs the price breakdown.
                getVoucher();
            } else {
                layoutVoucherPay.setVisibility(View.GONE);
            }
            // 是否启用优惠券
            is_enable_coupon = Boolean.TRUE.equals(payTypeListExtend.get(PAY_TYPE_COUPONPAY));
            if (is_enable_coupon) {
                layoutCouponPay.setVisibility(View.VISIBLE);
            } else {
                layoutCouponPay.setVisibility(View.GONE);
            }
            // 是否启用折扣优惠
            is_enable_discount_pay = Boolean.TRUE.equals(payTypeListExtend.get(PAY_TYPE_DISCOUNTPAY));
            if (is_enable_discount_pay) {
                // 10 means no discount, so the discount row stays hidden.
                if (app_discount == 10) {
                    layoutDiscountPay.setVisibility(View.GONE);
                } else {
                    layoutDiscountPay.setVisibility(View.VISIBLE);
                    tvDiscount.setText("折扣(" + app_discount + "折)");
                }
            } else {
                layoutDiscountPay.setVisibility(View.GONE);
            }
            // 是否启用余额支付
            is_enable_order_pay = Boolean.TRUE.equals(payTypeListExtend.get(PAY_TYPE_MONEYPAY));
            if (is_enable_order_pay) {
                // The balance row appears only when the parsed balance is above zero, and it is
                // then selected by default.
                if (Double.parseDouble(balance) <= 0) {
                    layoutOverPay.setVisibility(View.GONE);
                } else {
                    is_order_pay = true;
                    layoutOverPay.setVisibility(View.VISIBLE);
                }
            } else {
                is_order_pay = false;
                layoutOverPay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 更新支付的价格
     *
     * @param usedVoucherBean
     */
    private void updatePayPriceVoucher(PcenterVoucherBean usedVoucherBean) {
        // First step of the price chain: voucher, then coupon, discount and balance. The voucher
        // entry pays its whole surplusbalance string, with the voucher id as pay_extend_id.
        if (is_enable_voucher) { // 支持代金券
            if (usedVoucherBean != null) { // 代码券存在就使用代码券支付
                XTPayTypeBean xtPayTypeBean = new XTPayTypeBean();
                xtPayTypeBean.setPay_code(PAY_TYPE_BALANCEPAY);
                xtPayTypeBean.setPay_amount(usedVoucherBean.getBalance());
                xtPayTypeBean.setPay_extend_id(usedVoucherBean.getId() + "");
                payMap.put(PAY_TYPE_BALANCEPAY, xtPayTypeBean);
            } else { // 代金券不存在删除使用代金券支付
                payMap.remove(PAY_TYPE_BALANCEPAY);
            }
        } else { // 不支持代金券
            payMap.remove(PAY_TYPE_BALANCEPAY);
        }
        // The discount and balance amounts depend on what the earlier entries cover. They are
        // dropped here so the later steps sum only voucher and coupon before recomputing them.
        payMap.remove(PAY_TYPE_MONEYPAY);
        payMap.remove(PAY_TYPE_DISCOUNTPAY);
        updatePayPriceCoupon(mCouponBean);
    }

    /**
     * 更新优惠券支付的价格
     *
     * @param usedCouponBean
     */
    private void updatePayPriceCoupon(PcenterCouponBean usedCouponBean) {
        // Adds or removes the coupon entry, which pays its amount string with the coupon id as
        // extend id. It then clears discount and balance again, because this step is also called
        // directly from the coupon callback.
        if (is_enable_coupon) { // 支持优惠券
            if (usedCouponBean != null) {
                XTPayTypeBean xtPayTypeBean = new XTPayTypeBean();
                xtPayTypeBean.setPay_code(PAY_TYPE_COUPONPAY);
                xtPayTypeBean.setPay_amount(usedCouponBean.getAmount());
                xtPayTypeBean.setPay_extend_id(usedCouponBean.getId() + "");
                payMap.put(PAY_TYPE_COUPONPAY, xtPayTypeBean);
            } else {
                payMap.remove(PAY_TYPE_COUPONPAY);
            }
        } else {
            payMap.remove(PAY_TYPE_COUPONPAY);
        }
        payMap.remove(PAY_TYPE_MONEYPAY);
        payMap.remove(PAY_TYPE_DISCOUNTPAY);
        updatePayPriceDiscount();
    }

    /**
     * 更新折扣的价格
     */
    private void updatePayPriceDiscount() {
        // Applies only when enabled and the value lies strictly between 0 and 10. Example: price
        // 100, voucher 20, coupon 10 gives 70 left. A value of 8 gives a factor of 0.8 and a
        // discounted price of 56, so the discount entry is 14.0.
        if (is_enable_discount_pay && app_discount > 0 && app_discount < 10) {// 支持折扣
            double dAmount = 0d;
            for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
                XTPayTypeBean value = entry.getValue();
                dAmount = Utils.addDouble(dAmount, Double.parseDouble(value.getPay_amount()));
            }
            XTPayTypeBean xtPayTypeBean = new XTPayTypeBean();
            xtPayTypeBean.setPay_code(PAY_TYPE_DISCOUNTPAY);
            // When earlier entries already reach the price, the entry is kept with amount "0.0"
            // rather than removed.
            if (dAmount >= payPrice) {
                tvDiscountPrice.setText("-￥0.0");
                xtPayTypeBean.setPay_amount("0.0");
            } else {
                double remaining = Utils.subDouble(payPrice, dAmount);
                double discount = Utils.mulDouble(app_discount, 0.1);
                double discountedPrice = Utils.mulDouble(remaining, discount);
                double discountAmount = Utils.subDouble(remaining, discountedPrice);
                xtPayTypeBean.setPay_amount(discountAmount + "");
                tvDiscountPrice.setText("-￥" + discountAmount);
            }
            payMap.put(PAY_TYPE_DISCOUNTPAY, xtPayTypeBean);
        } else {
            payMap.remove(PAY_TYPE_DISCOUNTPAY);
            tvDiscountPrice.setText("-￥0.0");
        }
        updatePayPriceOrder();
    }

    /**
     * Last step of the chain; it also sets the displayed amount to pay. It sums all entries
     * already in payMap, which no longer include moneypay because every caller removed it first.
     */
    private void updatePayPriceOrder() {
        double balanceDouble = Double.parseDouble(balance);
        double dAmount = 0d;
        for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
            XTPayTypeBean value = entry.getValue();
            dAmount = Utils.addDouble(dAmount, Double.parseDouble(value.getPay_amount()));
        }
        // Example: price 100 with 44 already covered leaves 56. A balance of 30 pays 30 and shows
        // 26 to pay, while a balance of 80 pays 56 and shows 0.0.
        if (is_enable_order_pay && balanceDouble > 0 && is_order_pay) { // 余额大于0，支持余额支付，用户点击使用余额
            XTPayTypeBean xtPayTypeBean = new XTPayTypeBean();
            xtPayTypeBean.setPay_code(PAY_TYPE_MONEYPAY);
            xtPayTypeBean.setPay_extend_id("");
            if (dAmount >= payPrice) { // 优惠>=支付价格 不使用余额
                xtPayTypeBean.setPay_amount("0.0");
                tvOverPayPrice.setText("-￥0.0");
                tvPayPrice.setText("￥0.0");
            } else {
                double remaining = Utils.subDouble(payPrice, dAmount);
                if (balanceDouble >= remaining) {
                    xtPayTypeBean.setPay_amount(remaining + "");
                    tvOverPayPrice.setText("-￥" + remaining);
                    tvPayPrice.setText("￥" + 0.0);
                } else {
                    xtPayTypeBean.setPay_amount(balanceDouble + "");
                    tvOverPayPrice.setText("-￥" + balanceDouble);
                    tvPayPrice.setText("￥" + Utils.subDouble(remaining, balanceDouble));
                }
            }
            Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_pay_type_check")), tvOverPayPrice);
            payMap.put(PAY_TYPE_MONEYPAY, xtPayTypeBean);
        } else { // 不使用余额支付
            // The shown price is the product price minus the other entries, shown as 0.0 once they
            // reach it.
            payMap.remove(PAY_TYPE_MONEYPAY);
            tvOverPayPrice.setText("-￥0.0");
            Utils.setTextDrawableRight(getResources().getDrawable(getDrawable("xt_wallet_pay_type_normal")), tvOverPayPrice);
            if (dAmount >= payPrice) {
                tvPayPrice.setText("￥0.0");
            } else {
                tvPayPrice.setText("￥" + Utils.subDouble(payPrice, dAmount));
            }
        }
    }

    /**
     * 调用支付
     */
    private void pay(String payToken) {
        // Sends every payMap entry as one payList JSON array of pay_code, pay_amount and
        // pay_extend_id, together with the order number and the token. The progress dialog shown
        // here is closed by the payOrderNew result handlers.
        LoginUserModel loginUser = LoginUserModel.getInstance();
        if (null != loginUser && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(loginUser.getToken())) {
            Map<String, String> map = new HashMap<>();
            // 订单号
            map.put("ordernumber", ordernumber);
            // 用户登录token
            map.put("token", loginUser.getToken());
            // 类型
            map.put("order_type", "spend");
            List<Map<String, String>> list = new ArrayList<>();
            for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
                XTPayTypeBean value = entry.getValue();
                Map<String, String> payItem = new HashMap<>();
                payItem.put("pay_code", value.getPay_code());
                payItem.put("pay_amount", value.getPay_amount());
                payItem.put("pay_extend_id", value.getPay_extend_id());
                list.add(payItem);
            }
            map.put("payList", new Gson().toJson(list));
            // Empty string when no safe password was entered.
            map.put("pay_token", payToken);
            HttpCom.POST(NetRequestURL.payOrderNew, mNetworkCallback, map, "payOrderNew");
            if (progressUtils != null) {
                progressUtils.showProgressDialog();
            }
        }
    }

    /**
     * 检查是否免密支付
     */
    private void checkFreePassword() {
        // The reply is handled by analyzeFreePassword.
        LoginUserModel loginUser = LoginUserModel.getInstance();
        if (null != loginUser && !com.ixtalor.paysdk.utils.TextUtils.isEmpty(loginUser.getToken())) {
            Map<String, String> map = new HashMap<>();
            map.put("token", loginUser.getToken()); // 用户登录token
            HttpCom.POST(NetRequestURL.checkFreePassword, mNetworkCallback, map, "checkFreePassword");
        }
    }

    /**
     * Confirm opens MenuActivity in a new task and finishes this screen without sending a pay
     * result. Cancel only closes the dialog.
     */
    private void showConfirmDialog(String context) {
        confirmDialog = new ConfirmDialog.Builder()
                .setContent(context)
                .setTtile("提示")
                .setOnCancleListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .setOnConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(XTOrderPayActivity.this, MenuActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                        finish();
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                })
                .show(this, getFragmentManager());
    }

    /**
     * 显示安全密码弹窗
     */
    private void showSafePassword() {
        // The popup hands the entered pay token on to the third-party step.
        PopupWindowSafePassword safePasswordPopupWindow = new PopupWindowSafePassword(this, new SafePasswordCallback() {
            @Override
            public void safePassword(String payToken) {
                showThirdPartyPay(payToken);
            }
        });
        safePasswordPopupWindow.showAtLocation(findViewById(getId("xt_ll_heand_order_pay")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 显示第三方支付弹窗
     *
     * @param payToken
     */
    private void showThirdPartyPay(String payToken) {
        // Sums all entries to find what is still unpaid. If anything remains, the user picks a
        // method from payTypeList. Example: price 100 with 74 covered gives an alipay entry of 26.
        // Otherwise the internal entries alone are paid.
        double dAmount = 0d;
        for (Map.Entry<String, XTPayTypeBean> entry : payMap.entrySet()) {
            XTPayTypeBean value = entry.getValue();
            dAmount = Utils.addDouble(dAmount, Double.parseDouble(value.getPay_amount()));
        }
        double remaining = Utils.subDouble(payPrice, dAmount);
        if (remaining > 0) {
            PopupWindowThirdPartyPay thirdPartyPayPopupWindow = new PopupWindowThirdPartyPay(this, payTypeList, payToken, new ThirdPartyPayCallback() {
                @Override
                public void thirdPartyPay(XTPayTypeBean xtPayTypeBean, String payToken) {
                    // The chosen method pays exactly the remaining amount. Removing the other code
                    // keeps at most one of alipay and wxpay in the map.
                    xtPayTypeBean.setPay_amount(remaining + "");
                    String payCode = xtPayTypeBean.getPay_code();
                    if (payCode.equals(PAY_TYPE_ALIPAY)) {// 只有一个支付类型 微信或者支付宝
                        payMap.remove(PAY_TYPE_WXPAY);
                    }
                    if (payCode.equals(PAY_TYPE_WXPAY)) {// 只有一个支付类型 微信或者支付宝
                        payMap.remove(PAY_TYPE_ALIPAY);
                    }
                    payMap.put(xtPayTypeBean.getPay_code(), xtPayTypeBean);
                    pay(payToken);
                }
            });
            thirdPartyPayPopupWindow.showAtLocation(findViewById(getId("xt_ll_heand_order_pay")), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            pay(payToken);
        }
    }

    /**
     * 支付成功回调
     */
    private void successCallback() {
        // Reports success to the pay callback held by XTPayModel, using "1".
        XTPayModel.Instance().getPck().callback("1");
    }

    /**
     * 支付失败回调
     */
    private void failCallback() {
        // Reports failure to the same callback, using "0".
        XTPayModel.Instance().getPck().callback("0");
    }

    /**
     * Sets the ListView's height to the sum of all row heights plus dividers, so it shows every
     * row at once. Example: three 60px rows with 2px dividers give 60*3 + 2*2 = 184.
     */
    public void fixListViewHeight(ListView listView) {
        // 如果没有设置数据适配器，则ListView没有子项，返回。
        ListAdapter listAdapter = listView.getAdapter();
        if (null == listAdapter) {
            return;
        }
        int totalHeight = 0;
        for (int index = 0, len = listAdapter.getCount(); index < len; index++) {
            // Passing null as the convert view builds a fresh row for each index. measure(0, 0)
            // uses unspecified specs so each row reports its natural height.
            View listViewItem = listAdapter.getView(index, null, listView);
            // 计算子项View 的宽高
            listViewItem.measure(0, 0);
            // 计算所有子项的高度
            totalHeight += listViewItem.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // listView.getDividerHeight()获取子项间分隔符占用的高度
        // params.height最后得到整个ListView完整显示需要的高度
        params.height = totalHeight + listView.getDividerHeight() * (listAdapter.getCount() - 1);
        listView.setLayoutParams(params);
    }

}
