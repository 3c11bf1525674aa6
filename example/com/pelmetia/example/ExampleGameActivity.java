/*
 * Builds a one-column screen of five buttons that each call the SDK singleton, plus a text view
 * that logs every listener callback. onCreate registers this Activity as the result listener, then
 * forwards initSdk and onCreate. Each Activity lifecycle method and each activity result is passed
 * on to the SDK after the framework's own super call. Each callback appends one line to the log,
 * so results appear in the order the SDK reports them. The buttons and the log carry string tags,
 * so code that holds only the window can find and drive them.
 */
package com.pelmetia.example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.open.ISdkResultListener;
import com.pelmetia.sdk.open.SYSDK;

/** 示例游戏：设置结果监听、初始化、转发生命周期；按钮调用 SDK，界面显示监听收到的结果 */
public class ExampleGameActivity extends Activity implements ISdkResultListener {

    /**
     * Obtained once when the Activity is constructed; every button and every lifecycle forward
     * goes through this same instance.
     */
    private final SYSDK sdk = SYSDK.getInstance();
    private LinearLayout layout;
    private TextView reports;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must exist before the button calls below, because button adds each new view
        // to it.
        layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // The lambdas call order() and role() at click time, so every pay or role click sends a
        // freshly built object.
        button("登录", "login", v -> sdk.login(this));
        button("支付", "pay", v -> sdk.pay(order(), this));
        button("角色信息", "role", v -> sdk.submitRoleInfo(role(), this));
        button("注销", "logout", v -> sdk.logout(this));
        button("退出", "exit", v -> sdk.exit(this));
        reports = new TextView(this);
        reports.setTag("reports");
        layout.addView(reports);
        setContentView(layout);
        // The listener is registered before initSdk, so an init result reported to the listener,
        // even synchronously, reaches onInitSuccess or onInitFailed.
        sdk.setSdkResultListener(this);
        sdk.initSdk(this);
        sdk.onCreate(this);
    }

    /**
     * Buttons are added in call order, so the on-screen order matches onCreate; the tag is what
     * findViewWithTag looks for.
     */
    private void button(String text, String tag, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(text);
        button.setTag(tag);
        button.setOnClickListener(action);
        layout.addView(button);
    }

    private SYRoleInfo role() {
        SYRoleInfo role = new SYRoleInfo();
        role.setServerName("一区");
        role.setRoleName("勇者");
        return role;
    }

    private SYOrderInfo order() {
        SYOrderInfo order = new SYOrderInfo();
        // The current time in milliseconds gives each click its own order id unless two clicks
        // fall in the same millisecond.
        order.setCpOrderId("cp" + System.currentTimeMillis());
        order.setMoney("6.00");
        order.setProductName("60钻石");
        order.setServerName("一区");
        order.setRoleName("勇者");
        return order;
    }

    /**
     * One line per call, ending in a newline, so the log can be split back into single reports on
     * "\n".
     */
    private void show(String report) {
        reports.append(report + "\n");
    }

    /**
     * Each override runs the framework's super call first and then forwards the same event to the
     * SDK.
     */
    @Override protected void onStart() { super.onStart(); sdk.onStart(this); }
    @Override protected void onRestart() { super.onRestart(); sdk.onRestart(this); }
    @Override protected void onResume() { super.onResume(); sdk.onResume(this); }
    @Override protected void onPause() { super.onPause(); sdk.onPause(this); }
    @Override protected void onStop() { super.onStop(); sdk.onStop(this); }
    @Override protected void onDestroy() { super.onDestroy(); sdk.onDestroy(this); }
    @Override protected void onNewIntent(Intent intent) { super.onNewIntent(intent); sdk.onNewIntent(this, intent); }

    @Override protected void onActivityResult(int request, int result, Intent data) {
        super.onActivityResult(request, result, data);
        sdk.onActivityResult(this, request, result, data);
    }

    public void onInitSuccess() { show("onInitSuccess"); }
    public void onInitFailed(String m) { show("onInitFailed " + m); }
    public void onLoginSuccess(SYUserInfo u) { show("onLoginSuccess " + u.getUid()); }
    public void onLoginFailed(String m) { show("onLoginFailed " + m); }
    public void onSwitchAccountSuccess(SYUserInfo u) { show("onSwitchAccountSuccess " + u.getUid()); }
    public void onSwitchAccountFailed(String m) { show("onSwitchAccountFailed " + m); }
    public void onLogoutSuccess() { show("onLogoutSuccess"); }
    public void onLogoutFailed(String m) { show("onLogoutFailed " + m); }
    public void onExitSuccess() { show("onExitSuccess"); }
    public void onExitFailed(String m) { show("onExitFailed " + m); }
    /**
     * Only the game's order id is shown; the first and last arguments are not used here.
     */
    public void onPaySuccess(String id, String cpOrderId, String extra) { show("onPaySuccess " + cpOrderId); }
    public void onPayFailed(String cpOrderId, String m) { show("onPayFailed " + cpOrderId + " " + m); }
    public void onPayCancel(String cpOrderId) { show("onPayCancel " + cpOrderId); }
    public void onSetRoleInfoSuccess() { show("onSetRoleInfoSuccess"); }
    public void onSetRoleInfoFailed(String m) { show("onSetRoleInfoFailed " + m); }
}
