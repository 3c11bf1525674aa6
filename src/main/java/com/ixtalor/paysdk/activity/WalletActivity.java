/*
 * Shows the logged-in user's balance, fetched from the user info endpoint. The recharge button
 * opens BalanceRechargeActivity with that balance and shows a recharge panel while it is open. A
 * static reference to the live wallet lets hideFrameLayout hide the panel and finish the recharge
 * screen. An application-wide lifecycle watcher remembers the recharge screen when it is created
 * and hides the panel when that screen is destroyed. onCreate registers the watcher and sets the
 * static reference, and onDestroy undoes both.
 */
package com.ixtalor.paysdk.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ixtalor.paysdk.base.XTBaseActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.HttpCom;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.interfaces.NetWorkCallback;
import com.ixtalor.paysdk.utils.LogUtils;
import com.ixtalor.paysdk.utils.ResponseCodeUtil;
import com.ixtalor.paysdk.utils.TextUtils;
import com.ixtalor.paysdk.utils.ToastUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;

/**
 * 我的钱包：显示余额，充值时打开 BalanceRechargeActivity，充值期间显示充值面板
 */
public class WalletActivity extends XTBaseActivity {
    private static final String TAG = "WalletActivity";
    /**
     * The wallet on screen, for BalanceRechargeActivity's static hideFrameLayout call. Cleared in
     * onDestroy.
     */
    private static WalletActivity current;
    private TextView tvBalance;
    private FrameLayout layoutRecharge;
    /**
     * Replaced only by a successful response. It is passed as the "money" extra, so opening the
     * recharge screen before the response arrives passes "0.00".
     */
    private String balance = "0.00";
    /**
     * The top-up screen opened from this wallet, tracked through the application's lifecycle
     * callbacks, so that hiding the panel also closes it.
     */
    private Activity rechargeActivity;

    /**
     * Registered on the Application, so it sees every activity created in the process while this
     * wallet lives, not only the ones started here.
     */
    private final Application.ActivityLifecycleCallbacks rechargeWatcher = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            if (activity instanceof BalanceRechargeActivity) {
                // A later BalanceRechargeActivity replaces the earlier reference.
                rechargeActivity = activity;
            }
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // The top-up closed by itself (system Back or a finished payment).
            if (activity == rechargeActivity) {
                // Matched by identity and cleared before the panel is hidden, so hideFrameLayout
                // never finishes a screen that is already destroyed.
                rechargeActivity = null;
                layoutRecharge.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout("xt_activity_wallet"));
        // The newest wallet wins. onDestroy clears the reference only while it still points here,
        // so an older wallet closing does not clear a newer one.
        current = this;
        tvBalance = findViewById(getId("xt_tv_wallet_balance"));
        layoutRecharge = findViewById(getId("xt_layout_wallet_recharge"));
        // Must be paired with the unregister in onDestroy; otherwise the Application keeps this
        // activity reachable.
        getApplication().registerActivityLifecycleCallbacks(rechargeWatcher);

        findViewById(getId("xt_tv_wallet_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(getId("xt_tv_wallet_recharge")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRecharge();
            }
        });
        initData();
    }

    private void showRecharge() {
        // The panel is shown before the start. The watcher or hideFrameLayout hides it again.
        layoutRecharge.setVisibility(View.VISIBLE);
        BalanceRechargeActivity.setContext(this);
        startActivity(new Intent(this, BalanceRechargeActivity.class).putExtra("money", balance));
    }

    /**
     * 隐藏充值面板，并关闭充值界面
     */
    public static void hideFrameLayout() {
        // Reads the static reference once. With no wallet alive the call does nothing.
        WalletActivity wallet = current;
        if (wallet == null) {
            return;
        }
        wallet.layoutRecharge.setVisibility(View.GONE);
        // The isFinishing check stops a second finish while the screen is already closing.
        if (wallet.rechargeActivity != null && !wallet.rechargeActivity.isFinishing()) {
            wallet.rechargeActivity.finish();
        }
    }

    /**
     * 加载余额
     */
    public void initData() {
        LoginUserModel userModel = LoginUserModel.getInstance();
        // Without a model or a token, a toast is shown and no request is sent, so the balance
        // stays "0.00".
        if (userModel == null || TextUtils.isEmpty(userModel.getToken())) {
            ToastUtil.show(this, "请先登录");
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put("token", userModel.getToken());
        // The tag only shows up in the callback's log lines.
        HttpCom.POST(NetRequestURL.getUserInfo, mNetWorkCallback, map, "GetUserInfo");
    }

    NetWorkCallback mNetWorkCallback = new NetWorkCallback() {
        @Override
        public void onSuccess(String result, String tag) {
            LogUtils.i(TAG, tag + ":请求成功:" + result);
            try {
                JSONObject json = new JSONObject(result);
                int code = json.optInt("code");
                if (code == 1) {
                    JSONObject data = json.optJSONObject("data");
                    // A missing data or userInfo object leaves the display unchanged. A missing
                    // balance key shows "0.00".
                    JSONObject userInfo = data == null ? null : data.optJSONObject("userInfo");
                    if (userInfo != null) {
                        balance = userInfo.optString("balance", "0.00");
                        tvBalance.setText(balance);
                    }
                } else {
                    String msg = json.optString("msg");
                    // Other codes are handled by ResponseCodeUtil. An invalid token also closes
                    // the wallet.
                    ResponseCodeUtil.getInstance().responseDealWith(WalletActivity.this, code, msg);
                    if (code == ResponseCodeUtil.CODE_TOKEN_INVALID) {
                        finish();
                    }
                }
            } catch (JSONException e) {
                // A parse error is only logged; the user sees no message.
                e.printStackTrace();
                LogUtils.e(TAG, tag + ":数据解析异常");
            }
        }

        @Override
        public void onFailure(String ex, String tag) {
            LogUtils.i(TAG, tag + "--->onFailure:  " + ex);
            // The previously shown balance stays on screen.
            ToastUtil.show(WalletActivity.this, "网络异常，请稍后重试");
        }

        @Override
        public void onCancelled(Callback.CancelledException cex, String tag) {
            LogUtils.i(TAG, "onCancelled:");
        }
    };

    @Override
    protected void onDestroy() {
        // Unregistered first so the watcher stops before this activity is gone.
        getApplication().unregisterActivityLifecycleCallbacks(rechargeWatcher);
        if (current == this) {
            current = null;
        }
        super.onDestroy();
    }
}
