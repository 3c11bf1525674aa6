/*
 * Drives the channel's order payment screen end to end under Robolectric against a local HTTP test
 * server, whose behaviour each test steers through server.settings. A test registers an account,
 * may bind a phone and set a safe password through the server's API, calls SYSDK.pay with an
 * order, then builds XTOrderPayActivity from the captured Intent, because Robolectric records
 * started activities instead of launching them. It then clicks through popups and dialog
 * fragments, waiting for each to appear, and checks page text, game listener events, server
 * balances and whether the page finished. Settings are copied before each test and restored after,
 * so changes never leak between tests.
 */
package com.ixtalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.XTOrderPayActivity;
import com.ixtalor.paysdk.activity.XTPayActivity;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.pelmetia.sdk.SdkTestBase;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.open.SYSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class ChannelPayTest extends SdkTestBase {
    /**
     * Snapshot of the settings taken before the test changes them.
     */
    private Properties saved;

    @Before
    public void saveSettings() {
        saved = (Properties) server.settings.clone();
        // Real-name checks are off by default, so only the identity test meets their dialogs.
        server.settings.setProperty("realname_required", "0");
    }

    @After
    public void restoreSettings() {
        // Clearing before putAll removes keys a test added, such as discount, which overwriting
        // alone would keep.
        server.settings.clear();
        server.settings.putAll(saved);
    }

    // balance covers what the voucher and coupon leave (discount 10 = none) -> safe password -> onPaySuccess
    @Test
    public void balancePaysTheRest() throws Exception {
        // With discount 10 (no discount) the page takes ￥45.0 from the balance, so 100 - 45 leaves
        // the 55.00 asserted below.
        server.settings.setProperty("discount", "10");
        server.settings.setProperty("new_account_balance", "100");
        String account = readyToPay();
        XTOrderPayActivity page = openOrderPage();
        waitFor(() -> text(page.findViewById(id("xt_tv_over_pay_price"))).equals("-￥45.0"));
        page.findViewById(id("xt_tv_pay")).performClick();
        safePassword();
        waitForEvent("onPaySuccess:SY");
        assertEquals("55.00", server.balanceOf(account));
        assertTrue(page.isFinishing());
    }

    // the example's 6.00 order: the preselected 10.00 voucher pays it all and keeps 4.00
    @Test
    public void voucherLargerThanTheOrder() throws Exception {
        readyToPay();
        XTOrderPayActivity page = openOrderPage("6.00");
        // The voucher count label signals the voucher list has loaded; with the voucher selected
        // the amount left is ￥0.0.
        waitFor(() -> text(page.findViewById(id("xt_tv_voucher_num"))).equals("共1张可用"));
        assertEquals("￥0.0", text(page.findViewById(id("xt_tv_pay_amount"))));
        page.findViewById(id("xt_tv_pay")).performClick();
        safePassword();
        waitForEvent("onPaySuccess:SY");
        // The voucher keeps 10.00 - 6.00 = 4.00, read back from the server's voucher list for the
        // same token.
        assertTrue(get("channel/getVouchersList?token=" + LoginUserModel.getInstance().getToken()).contains("\"surplusbalance\":\"4.00\""));
    }

    // remainder to the provider (its amount): unpaid -> onPayFailed; again, paid -> onPaySuccess
    @Test
    public void remainderGoesToTheProvider() throws Exception {
        readyToPay();
        XTOrderPayActivity page = openOrderPage();
        // ￥36.0 is the part of the 60.00 order left for the provider; the provider page shows the
        // same amount as ￥36.00.
        waitFor(() -> text(page.findViewById(id("xt_tv_pay_amount"))).equals("￥36.0"));
        payByProvider(page, false);
        waitForEvent("onPayFailed:SY");
        // A failed provider payment keeps the page open, so the second attempt runs on the same
        // page.
        assertFalse(page.isFinishing());
        payByProvider(page, true);
        waitForEvent("onPaySuccess:SY");
        assertTrue(page.isFinishing());
    }

    // a server list of the platform's methods without the balance: the page sets up, balance pay stays off
    @Test
    public void extendedListWithoutBalance() {
        server.settings.setProperty("extend_methods", "balancepay,couponpay,discountpay");
        server.settings.setProperty("new_account_balance", "100");
        registerNewAccount();
        XTOrderPayActivity page = openOrderPage();
        waitFor(() -> text(page.findViewById(id("xt_tv_pay_amount"))).equals("￥36.0"));
        // Although the account holds 100, the over-pay row stays hidden.
        assertEquals(View.GONE, page.findViewById(id("xt_layout_over_pay")).getVisibility());
    }

    // a volume key reports nothing, Back reports the payment failed
    @Test
    public void onlyBackReportsFailure() {
        registerNewAccount();
        XTOrderPayActivity page = openOrderPage();
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // Checked right after dispatch with no wait, so this catches only a report made during the
        // key handling itself.
        assertFalse(events.stream().anyMatch(e -> e.startsWith("onPayFailed")));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitForEvent("onPayFailed:SY");
    }

    // a voucher without a bound phone: ConfirmDialog -> MenuActivity
    @Test
    public void voucherNeedsBoundPhone() {
        // No readyToPay here, so no phone is bound and pay leads to the confirm dialog instead of
        // the password popup.
        registerNewAccount();
        XTOrderPayActivity page = openOrderPage();
        waitFor(() -> text(page.findViewById(id("xt_tv_pay_amount"))).equals("￥36.0"));
        page.findViewById(id("xt_tv_pay")).performClick();
        Fragment confirm = dialog(page, "ConfirmDialog", null);
        assertEquals("还未绑定手机号，现在去绑定？", text(confirm.getView().findViewById(id("xt_tv_confirm_content"))));
        confirm.getView().findViewById(id("xt_tv_confirm_ok")).performClick();
        started(page, MenuActivity.class);
    }

    // real-name prompt -> form -> identity still being checked (301) -> getUserPi: code 3 only
    @Test
    public void identityBeingCheckedIsNotReportedVerified() {
        server.settings.setProperty("realname_required", "1");
        server.settings.setProperty("pay_requires_realname", "1");
        server.settings.setProperty("realname_pending", "1");
        registerNewAccount();
        List<Integer> codes = new ArrayList<>();
        // Collects every code the authentication callback reports; the final assertion needs
        // exactly one code, 3.
        XTApi.getInstance().setAuthenticationCallback(r -> codes.add(r.getCode()));
        // Waits for the account's id-card status to reach 1 before opening the order page, so the
        // prompt starts from that state.
        waitFor(() -> LoginUserModel.getInstance().getIdCardStatus() == 1);
        XTOrderPayActivity page = openOrderPage();
        Fragment prompt = dialog(page, "AuthenticationOrderDialog", null);
        prompt.getView().findViewById(id("xt_tv_order_auth_go")).performClick();
        View form = dialog(page, "AuthenticationDialog", null).getView();
        ((TextView) form.findViewById(id("xt_tv_name"))).setText("张三");
        ((TextView) form.findViewById(id("xt_tv_card"))).setText("110101199003070011");
        form.findViewById(id("xt_tv_confirm_submit")).performClick();
        // Passing the first prompt as earlier makes the helper wait for a new dialog instance
        // under the same tag.
        Fragment again = dialog(page, "AuthenticationOrderDialog", prompt);
        again.getView().findViewById(id("xt_tv_order_auth_go")).performClick();
        // Going on from the second prompt shows yet another prompt, not the form again.
        dialog(page, "AuthenticationOrderDialog", again);
        assertEquals(List.of(3), codes);
    }

    /**
     * Gives a fresh account the bound phone and safe password that balance and voucher payments
     * need; post fails the test at once if the server does not answer code 1.
     */
    private String readyToPay() throws Exception {
        String account = registerNewAccount();
        String token = "token=" + LoginUserModel.getInstance().getToken();
        post("channel/bindPhone", token + "&mobile=13800138000");
        // The password 123456 is what safePassword later types.
        post("channel/setSafePassword", token + "&password=123456");
        return account;
    }

    private XTOrderPayActivity openOrderPage() {
        // The default 60.00 order, which the pay tests expect to leave ￥36.0.
        return openOrderPage("60.00");
    }

    private XTOrderPayActivity openOrderPage(String money) {
        SYOrderInfo order = new SYOrderInfo();
        // nanoTime makes each test's game order id distinct.
        order.setCpOrderId("cp" + System.nanoTime());
        order.setMoney(money);
        order.setProductName("钻石");
        order.setProductDesc("600钻石");
        order.setServerId("1");
        order.setServerName("一区");
        order.setRoleId("r1");
        order.setRoleName("勇者");
        SYSDK.getInstance().pay(order, game);
        // pay only records a start request on the game activity; the page is built from that
        // Intent and brought to the resumed state by setup.
        return Robolectric.buildActivity(XTOrderPayActivity.class, started(game, XTOrderPayActivity.class)).setup().get();
    }

    private static Intent started(Activity from, Class<?> screen) {
        // peek waits without consuming; getNextStartedActivity then removes the Intent, so the
        // next call sees the following one.
        waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void safePassword() {
        View popup = popup("xt_et_pay_safe_password");
        ((TextView) popup.findViewById(id("xt_et_pay_safe_password"))).setText("123456");
        popup.findViewById(id("xt_tv_safe_password_confirm")).performClick();
    }

    private void payByProvider(XTOrderPayActivity page, boolean paid) throws Exception {
        page.findViewById(id("xt_tv_pay")).performClick();
        safePassword();
        // The provider choice popup appears after the password; its alipay entry leads to
        // XTPayActivity.
        popup("xt_tv_third_pay_alipay").findViewById(id("xt_tv_third_pay_alipay")).performClick();
        Intent intent = started(page, XTPayActivity.class);
        // The server's latest pay id belongs to this payment and is used to read and mark the
        // provider page.
        String payId = server.lastPayId();
        assertTrue(get("provider/pay?id=" + payId).contains("金额：￥36.00"));
        if (paid) {
            server.markPaid(payId);
        }
        XTPayActivity payPage = Robolectric.buildActivity(XTPayActivity.class, intent).setup().get();
        WebView web = payPage.findViewById(id("xt_web_view"));
        // The result sent to the page is read from the provider page, "1" when it shows paid and
        // "0" otherwise, and delivered through the XTPay JavaScript interface as the web page
        // would.
        boolean said = get("provider/pay?id=" + payId).contains("状态：已支付");
        ((XTPayActivity.PayJavaScriptInterface) shadowOf(web).getJavascriptInterface("XTPay")).payResult(said ? "1" : "0");
        // Hands XTPayActivity's result code and Intent back to the order page, so its
        // onActivityResult runs.
        shadowOf(page).receiveResult(intent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
    }

    private View popup(String viewId) {
        // Only a popup that is showing and contains the view counts, so an older popup still
        // reported as the latest is not taken.
        waitFor(() -> {
            PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return p != null && p.isShowing() && p.getContentView().findViewById(id(viewId)) != null;
        });
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static Fragment dialog(XTOrderPayActivity page, String tag, Fragment earlier) {
        waitFor(() -> {
            Fragment f = page.getFragmentManager().findFragmentByTag(tag);
            // f != earlier skips a dialog already handled under the same tag, and a null view
            // means it is not laid out yet.
            return f != null && f != earlier && f.getView() != null;
        });
        return page.getFragmentManager().findFragmentByTag(tag);
    }

    private static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    private static String get(String path) throws Exception {
        return new String(new URL("http://127.0.0.1:8765/" + path).openStream().readAllBytes(), "UTF-8");
    }

    private static void post(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8765/" + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST with the form as its body.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // Reading the response completes the request; a body without "code":1 fails the test.
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"code\":1"));
    }
}
