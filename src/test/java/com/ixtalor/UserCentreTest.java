/*
 * Drives the channel user centre under Robolectric. Each test registers a fresh channel account
 * through SdkTestBase and clicks the floating ball to reach MenuActivity. From there it moves from
 * screen to screen by taking the intent the current screen started and building that activity from
 * it. Views are looked up by resource name through id(). A name with no matching id makes
 * findViewById return null, so the test fails at run time instead of at compile time. Server-side
 * effects are read back through StandInServer, and waitFor is used wherever a result comes back
 * from an HTTP thread.
 */
package com.ixtalor;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.open.XTApi;
import com.ixtalor.open.XTApiDelegate;
import com.ixtalor.open.XTAuthenticationCallback;
import com.ixtalor.open.XTUserResult;
import com.ixtalor.paysdk.activity.*;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.pelmetia.sdk.SdkTestBase;
import com.pelmetia.sdk.open.SYSDK;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class UserCentreTest extends SdkTestBase {

    /**
     * Set by loggedInMenu; walletTopUp reads it to ask the server for the account's balance.
     */
    private String account;

    /**
     * The ball is found by its tag on the game's decor view, so it must already be attached, which
     * happens after login; the click must start MenuActivity, or open() fails its assertion.
     */
    private MenuActivity openMenu() {
        View ball = game.getWindow().getDecorView().findViewWithTag(XTApiDelegate.FLOATING_BALL_TAG);
        ball.performClick();
        return open(game, MenuActivity.class);
    }

    /**
     * Pops the next intent that from started, checks it targets type, and runs that activity
     * through create, start and resume with the same intent, so the extras the SDK put in reach
     * the new screen. If nothing was started yet the intent is null and this throws, which is why
     * callers wait first where the start follows an HTTP reply.
     */
    private <T extends Activity> T open(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void type(Activity a, String field, String text) {
        ((EditText) a.findViewById(id(field))).setText(text);
    }

    private void click(Activity a, String view) {
        a.findViewById(id(view)).performClick();
    }

    private String text(Activity a, String view) {
        return ((TextView) a.findViewById(id(view))).getText().toString();
    }

    /**
     * Registration ends with the game logged in and the ball shown, so openMenu can click it at
     * once.
     */
    private MenuActivity loggedInMenu() {
        account = registerNewAccount();
        return openMenu();
    }

    // real name: bad ID refused locally, an ID the server refuses -> -2, a valid one -> 2 and the verified panel;
    // the game's debug log shows neither the name nor the ID, also not at the next login
    @Test
    public void realName() {
        MenuActivity menu = loggedInMenu();
        SYSDK.getInstance().initSdk(game, true);
        List<XTUserResult> results = new ArrayList<>();
        // The callback the SDK installed is kept and wrapped, so each result is both recorded and
        // still passed on to the SDK's own handling.
        XTAuthenticationCallback sdkCallback = XTApi.getInstance().getAuthenticationCallback();
        XTApi.getInstance().setAuthenticationCallback(r -> { results.add(r); sdkCallback.onCallback(r); });
        click(menu, "xt_tv_menu_auth");
        AuthenticationActivity auth = open(menu, AuthenticationActivity.class);
        type(auth, "xt_et_real_name", "张三");
        type(auth, "xt_et_id_card", "110101199003071234");
        click(auth, "xt_tv_next");
        // The first ID is refused before any request: results stays empty, which the later wait
        // for exactly one result depends on.
        assertEquals("请输入正确的证件号码", ShadowToast.getTextOfLatestToast());
        // This ID passes the local check but has 15 digits, and StandInServer's verify accepts
        // only 17 digits followed by a digit or X, so the server refuses it.
        type(auth, "xt_et_id_card", "110101900307123");
        click(auth, "xt_tv_next");
        waitFor(() -> results.size() == 1);
        assertEquals(-2, results.get(0).getCode());
        // Eighteen characters ending in X: the server keeps the upper-cased ID, assigns a pi and
        // stores the name, and the result carries the ID back.
        type(auth, "xt_et_id_card", "11010519491231002X");
        click(auth, "xt_tv_next");
        waitFor(() -> results.size() == 2);
        assertEquals(2, results.get(1).getCode());
        assertEquals("11010519491231002X", results.get(1).getIdCard());
        assertEquals("张三", LoginUserModel.getInstance().getRealname());
        assertEquals("张三", text(auth, "xt_tv_verified_real_name"));
        assertEquals(View.VISIBLE, auth.findViewById(id("xt_authentication_two")).getVisibility());
        // A second init and login repeat the start-up; waiting for XTNoticeDialog makes sure the
        // post-login requests have run, so the log check also covers what the next login writes.
        SYSDK.getInstance().initSdk(game, true);
        openLoginScreen();
        waitFor(() -> game.getFragmentManager().findFragmentByTag("XTNoticeDialog") != null);
        assertTrue(ShadowLog.getLogs().stream().noneMatch(l -> l.msg.contains("11010519491231002X") || l.msg.contains("张三")));
    }

    // wallet: an emptied custom amount is refused; 200 -> provider page paid -> panel hides, balance reloads
    @Test
    public void walletTopUp() {
        MenuActivity menu = loggedInMenu();
        click(menu, "xt_tv_menu_wallet");
        WalletActivity wallet = open(menu, WalletActivity.class);
        click(wallet, "xt_tv_wallet_recharge");
        BalanceRechargeActivity recharge = open(wallet, BalanceRechargeActivity.class);
        // Typing 5 and then clearing the field checks that an emptied custom amount counts as no
        // amount, not as the last value typed.
        click(recharge, "xt_text_pay_customize");
        type(recharge, "xt_et_amount", "5");
        type(recharge, "xt_et_amount", "");
        click(recharge, "xt_tv_pay");
        assertEquals("请选择充值金额", ShadowToast.getTextOfLatestToast());
        // The fixed 200 option starts XTPayActivity for a result with request code 202; the wait
        // is needed because the top-up request answers on a background thread.
        click(recharge, "xt_text_pay_200");
        click(recharge, "xt_tv_pay");
        waitFor(() -> shadowOf(recharge).peekNextStartedActivityForResult().requestCode == 202);
        // Read straight after the wait: the top-up has just created the newest provider payment,
        // so the page URL must end with its id.
        String payId = server.lastPayId();
        XTPayActivity page = open(recharge, XTPayActivity.class);
        WebView web = page.findViewById(id("xt_web_view"));
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/provider/pay?id=" + payId));
        // markPaid books the 200 on the server first, so the balance reload that follows the
        // page's result sees 200.00; the next line then calls the XTPay interface the way the
        // page's button script does once the payment is paid, with "1".
        server.markPaid(payId);
        ((XTPayActivity.PayJavaScriptInterface) shadowOf(web).getJavascriptInterface("XTPay")).payResult("1");
        assertTrue(recharge.isFinishing());
        assertEquals(View.GONE, wallet.findViewById(id("xt_layout_wallet_recharge")).getVisibility());
        waitFor(() -> text(wallet, "xt_tv_wallet_balance").equals("200.00"));
        assertEquals("200.00", server.balanceOf(account));
    }

    // bind phone and safe password: malformed input refused, then both stored by the server
    @Test
    public void bindPhoneAndSafePassword() {
        MenuActivity menu = loggedInMenu();
        click(menu, "xt_tv_menu_bind_phone");
        // Seven digits are refused on the device; only the toast is checked.
        type(menu, "xt_et_mobile", "1380013");
        click(menu, "xt_tv_bind_phone");
        assertEquals("请输入11位手机号", ShadowToast.getTextOfLatestToast());
        type(menu, "xt_et_mobile", "13800138000");
        // There is no wait here, so the bind reply may still be in flight while the safe-password
        // steps run; the waitFor after them checks both menu labels together.
        click(menu, "xt_tv_bind_phone");
        click(menu, "xt_tv_menu_safe_password");
        type(menu, "xt_et_safe_password", "123456");
        type(menu, "xt_et_safe_password_again", "123457");
        click(menu, "xt_tv_set_safe_password");
        assertEquals("两次输入的安全密码不一致", ShadowToast.getTextOfLatestToast());
        type(menu, "xt_et_safe_password_again", "123456");
        click(menu, "xt_tv_set_safe_password");
        waitFor(() -> text(menu, "xt_tv_menu_safe_password").equals("安全密码（已设置）")
                && text(menu, "xt_tv_menu_bind_phone").equals("绑定手机（13800138000）"));
        // A newly built MenuActivity must show both labels as well, so the state cannot be held
        // only by the first screen.
        MenuActivity again = openMenu();
        waitFor(() -> text(again, "xt_tv_menu_safe_password").equals("安全密码（已设置）")
                && text(again, "xt_tv_menu_bind_phone").equals("绑定手机（13800138000）"));
    }

    // logout: the server session ends, the game hears onLogoutSuccess, the ball goes
    @Test
    public void logout() {
        MenuActivity menu = loggedInMenu();
        click(menu, "xt_tv_menu_logout");
        waitForEvent("onLogoutSuccess");
        assertTrue(menu.isFinishing());
        // The token is cleared to an empty string, not to null.
        assertEquals("", LoginUserModel.getInstance().getToken());
        assertNull(game.getWindow().getDecorView().findViewWithTag(XTApiDelegate.FLOATING_BALL_TAG));
    }
}
