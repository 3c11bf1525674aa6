/*
 * Drives ExampleGameActivity under Robolectric through a whole session: init, registration login,
 * role submit, pay, logout, a second login and exit. Each step clicks a tagged button, then waits
 * until the log text after the last printed position contains the expected report, and prints the
 * new lines. Screens that the SDK starts are taken from the shadow's started-activity queue and
 * built from the captured intent. The shown field is the offset that separates log text already
 * printed from new text.
 */
package com.pelmetia.example;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.activity.XTOrderPayActivity;
import com.pelmetia.sdk.SdkTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

/** 对着 stand-in 服务器运行示例游戏：依次点击各按钮，打印监听收到的结果 */
public class ExampleGameRun extends SdkTestBase {

    /**
     * Character count of the log already printed; expect searches only past it, so an earlier
     * report cannot satisfy a later wait.
     */
    private int shown;

    @Test
    public void play() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        expect("onInitSuccess");
        // "demo" plus the last six digits of nanoTime, e.g. 123456789012 gives "demo789012"; the
        // same name is registered first and logged into later.
        String account = "demo" + System.nanoTime() % 1000000;
        // No report is awaited here, because the login result comes only after the login screen's
        // form is submitted.
        click("login", null);
        login(account, "xt_tv_register");
        click("role", "onSetRoleInfoSuccess");
        click("pay", null);
        // The pay screen is built from the intent the SDK started, but no payment method is
        // picked, so no pay callback is awaited.
        Robolectric.buildActivity(XTOrderPayActivity.class, started()).setup();
        System.out.println("  渠道订单页：此处需玩家选择支付方式");
        click("logout", "onLogoutSuccess");
        login(account, "xt_tv_login");
        click("exit", "onExitSuccess");
    }

    private void click(String button, String report) {
        System.out.println("> " + button);
        game.getWindow().getDecorView().findViewWithTag(button).performClick();
        if (report != null) expect(report);
    }

    private void login(String account, String button) {
        TransparencyActivity screen = Robolectric.buildActivity(TransparencyActivity.class, started()).setup().get();
        ((EditText) screen.findViewById(id("xt_et_account"))).setText(account);
        ((EditText) screen.findViewById(id("xt_et_password"))).setText("secret1");
        screen.findViewById(id(button)).performClick();
        expect("onLoginSuccess");
    }

    private Intent started() {
        // peek waits without consuming; getNextStartedActivity then removes the intent, so the
        // next call sees the following one.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        System.out.println("  " + intent.getComponent().getClassName());
        return intent;
    }

    private void expect(String report) {
        TextView reports = game.getWindow().getDecorView().findViewWithTag("reports");
        // Only text after the shown offset is searched for the expected report.
        waitFor(() -> reports.getText().toString().substring(shown).contains(report));
        String text = reports.getText().toString();
        for (String line : text.substring(shown).split("\n")) System.out.println("  listener: " + line);
        shown = text.length();
    }
}
