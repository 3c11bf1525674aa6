/*
 * Runs the SDK in its test mode, set by init(), where login, register and money dialogs appear as
 * fragments on the game activity. shown() waits until a resumed fragment of the given class exists
 * and returns its view. fill() types a name and password into views named by a prefix and clicks
 * submit. Registration, login, switch, logout, exit and payment are checked through the recorded
 * events. certifying() reports whether certification work is still running or queued.
 */
package com.pelmetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.pelmetia.sdk.core.SDKConfing;
import com.pelmetia.sdk.core.activity.SYPayActivity;
import com.pelmetia.sdk.core.dialog.SYConfirmDialog;
import com.pelmetia.sdk.core.dialog.SYLoginDialog;
import com.pelmetia.sdk.core.dialog.SYMoneyDialog;
import com.pelmetia.sdk.core.dialog.SYRegisterDialog;
import com.pelmetia.sdk.core.model.SYOrderInfo;
import com.pelmetia.sdk.core.model.manage.UserInfoManage;
import com.pelmetia.sdk.open.SYSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class TestModeTest extends SdkTestBase {

    /**
     * "sy" and eight digits for a non-negative nanoTime: the remainder is 0..89999999, plus
     * 10000000 gives 10000000..99999999, e.g. a remainder of 5 gives sy10000005.
     */
    private final String account = "sy" + (System.nanoTime() % 90000000L + 10000000L);

    // register from the login dialog, log in, certification runs with the token until onDestroy
    @Test
    public void registerThenLoginCertifiesUntilDestroy() {
        registerPlatformAccount();
        String registered = token();
        // The uid part is empty in this mode, so the event reads "onLoginSuccess::" followed by
        // the token.
        assertEquals(List.of("onInitSuccess", "onLoginSuccess::" + registered), events);
        SYSDK.getInstance().login(game);
        fill(shown(game, SYLoginDialog.class), "sy_login_", account, "secret1");
        waitFor(() -> events.size() == 3);
        assertNotEquals(registered, token());
        assertEquals("onLoginSuccess::" + token(), events.get(2));
        // Waits for the toast and also for no certification request to be running or waiting, so
        // the check after onDestroy starts from a quiet state.
        waitFor(() -> "您还未完成实名认证，请尽快完成实名认证".equals(ShadowToast.getTextOfLatestToast()) && !certifying());
        SYSDK.getInstance().onDestroy(game);
        // Moving the looper 61 seconds ahead runs anything scheduled within that time;
        // certification must not start again after onDestroy.
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        assertFalse(certifying());
    }

    // Utils refuses account and password, the server refuses a wrong password
    @Test
    public void loginRefusesBadAccountBadPasswordAndWrongPassword() {
        registerPlatformAccount();
        SYSDK.getInstance().login(game);
        View dialog = shown(game, SYLoginDialog.class);
        fill(dialog, "sy_login_", "9" + account, "secret1");
        assertEquals("账号不合法", ShadowToast.getTextOfLatestToast());
        fill(dialog, "sy_login_", account, "123");
        assertEquals("密码不合法", ShadowToast.getTextOfLatestToast());
        fill(dialog, "sy_login_", account, "wrong99");
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // Still two events: a refused login here adds no callback, only a toast.
        assertEquals(2, events.size());
    }

    // the login, register and money dialogs come back when the game activity is recreated (rotation);
    // the first two still work, and a login reply that comes after the game stopped still closes the dialog
    @Test
    public void dialogsSurviveRecreationAndStop() {
        init();
        SYSDK.getInstance().login(game);
        shown(game, SYLoginDialog.class);
        // Rotating brings the login dialog back on the new instance, and its register button must
        // still work there.
        Activity rotated = gameController.recreate().get();
        shown(rotated, SYLoginDialog.class).findViewById(id("sy_login_register")).performClick();
        fill(shown(gameController.recreate().get(), SYRegisterDialog.class), "sy_register_", account, "secret1");
        waitForEvent("onLoginSuccess");
        SYSDK.getInstance().switchAccount(gameController.get());
        fill(shown(gameController.get(), SYLoginDialog.class), "sy_login_", account, "secret1");
        // The game is paused, saved and stopped before the switch reply is handled, and the event
        // must still arrive.
        gameController.pause().saveInstanceState(new Bundle()).stop();
        waitForEvent("onSwitchAccountSuccess");
        // An empty order is enough here: only the money dialog's return after recreation and a
        // working submit are checked.
        SYSDK.getInstance().pay(new SYOrderInfo(), gameController.start().resume().get());
        shown(gameController.recreate().get(), SYMoneyDialog.class).findViewById(id("sy_money_submit")).performClick();
    }

    // switch through the login dialog, logout, exit
    @Test
    public void switchLogoutExit() {
        registerPlatformAccount();
        // Clearing the list makes the expected sequence start at the switch, which reports
        // onLogoutSuccess before onSwitchAccountSuccess.
        events.clear();
        SYSDK.getInstance().switchAccount(game);
        fill(shown(game, SYLoginDialog.class), "sy_login_", account, "secret1");
        waitForEvent("onSwitchAccountSuccess");
        SYSDK.getInstance().logout(game);
        SYSDK.getInstance().exit(game);
        assertEquals(List.of("onLogoutSuccess", "onSwitchAccountSuccess:" + token(), "onLogoutSuccess", "onExitSuccess"), events);
    }

    // the order's page in SYPayActivity reports paid through SYPay
    @Test
    public void payPaidOnThePageSucceeds() {
        SYPayActivity page = payPage("cp1");
        WebView webView = page.findViewById(id("sy_pay_web_view"));
        ShadowWebView web = shadowOf(webView);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The page content comes through loadDataWithBaseURL; it holds the newest payment id and
        // the 6 typed in pay(), shown with two decimals as ￥6.00.
        String form = web.getLastLoadDataWithBaseURL().data;
        assertTrue(form.contains(server.lastPayId()) && form.contains("￥6.00"));
        SYPayActivity.JavaScriptInterface js = (SYPayActivity.JavaScriptInterface) web.getJavascriptInterface("SYPay");
        // The payment is marked paid first, then payRes and payResConfirm are called in the order
        // the page's button script calls them.
        server.markPaid(server.lastPayId());
        js.payRes("{\"code\":1,\"msg\":\"ok\"}");
        js.payResConfirm();
        assertEquals("onPaySuccess:cp1", events.get(events.size() - 1));
        assertTrue(page.isFinishing());
    }

    // Back on the pay page, confirmed, cancels
    @Test
    public void payBackConfirmedCancels() {
        SYPayActivity page = payPage("cp2");
        // onKeyDown is called directly with a back key-down event, which opens the confirm dialog
        // on the page.
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shown(page, SYConfirmDialog.class).findViewById(id("sy_confirm_ok")).performClick();
        assertEquals("onPayCancel:cp2", events.get(events.size() - 1));
        assertTrue(page.isFinishing());
    }

    // pay_createOrder without a login token fails the order
    @Test
    public void payRefusedOrderFails() {
        // init without login leaves no token, so order creation fails and no pay page is started.
        init();
        pay("cp3");
        waitForEvent("onPayFailed");
        assertEquals(List.of("onInitSuccess", "onPayFailed:cp3"), events);
        assertNull(shadowOf(game).peekNextStartedActivity());
    }

    private void init() {
        // Must be set before initSdk; SdkTestBase sets it back to false before each test.
        SDKConfing.TEST_MODE = true;
        SYSDK.getInstance().initSdk(game);
    }

    private void registerPlatformAccount() {
        init();
        SYSDK.getInstance().login(game);
        shown(game, SYLoginDialog.class).findViewById(id("sy_login_register")).performClick();
        fill(shown(game, SYRegisterDialog.class), "sy_register_", account, "secret1");
        waitForEvent("onLoginSuccess");
    }

    private SYPayActivity payPage(String cp) {
        registerPlatformAccount();
        pay(cp);
        // The pay page starts only after the order replies, hence the wait before the intent is
        // popped.
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(SYPayActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    private void pay(String cp) {
        SYOrderInfo order = new SYOrderInfo();
        order.setCpOrderId(cp);
        order.setServerName("s1");
        order.setRoleName("hero");
        SYSDK.getInstance().pay(order, game);
        View money = shown(game, SYMoneyDialog.class);
        ((EditText) money.findViewById(id("sy_money_amount"))).setText("6");
        money.findViewById(id("sy_money_submit")).performClick();
    }

    private View shown(Activity activity, Class<?> dialog) {
        // A one-element array lets the lambda hand the found view out; only a resumed fragment
        // counts, so after recreate the view of the new instance is returned.
        View[] view = new View[1];
        waitFor(() -> (view[0] = activity.getFragmentManager().getFragments().stream()
                .filter(f -> dialog.isInstance(f) && f.isResumed()).map(f -> f.getView()).findFirst().orElse(null)) != null);
        return view[0];
    }

    private void fill(View dialog, String prefix, String name, String pwd) {
        ((EditText) dialog.findViewById(id(prefix + "name"))).setText(name);
        ((EditText) dialog.findViewById(id(prefix + "pwd"))).setText(pwd);
        dialog.findViewById(id(prefix + "submit")).performClick();
    }

    private static String token() {
        return UserInfoManage.getInstance().getToken();
    }

    /** A certification request in flight or its answer waiting on the main looper. */
    private static boolean certifying() {
        // Any pending task on the main looper also counts, not only certification work, so an
        // unrelated queued task keeps this true as well.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("SYHttp-certification"))
                || !shadowOf(Looper.getMainLooper()).isIdle();
    }
}
