/*
 * Covers the channel account flow as a game sees it through SYSDK: login and auto login, refused
 * logins, what appears after login, logout, role info and lifecycle calls. Results are read from
 * the events SdkTestBase records, from intents the game started, from fragments on the game
 * activity and from StandInServer's state. Tests that need other server behaviour change its
 * settings through set(), and restoreSettings puts them back after each test. The server instance
 * is static in SdkTestBase and shared with every other test class, which is why the restore
 * matters.
 */
package com.pelmetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtalor.open.XTApiDelegate;
import com.ixtalor.paysdk.activity.MenuActivity;
import com.ixtalor.paysdk.activity.TransparencyActivity;
import com.ixtalor.paysdk.addiction.AntiAddictionDialog;
import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.ixtalor.paysdk.http.NetRequestURL;
import com.ixtalor.paysdk.utils.ConfigUtils;
import com.pelmetia.sdk.core.model.SYRoleInfo;
import com.pelmetia.sdk.open.SYSDK;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChannelAccountTest extends SdkTestBase {

    /**
     * The value each changed key had before its first change in the current test; later changes to
     * the same key leave it alone.
     */
    private final Map<String, String> saved = new HashMap<>();
    private final SYSDK sdk = SYSDK.getInstance();

    /**
     * Runs after every test, whether it passed or failed, so a changed setting cannot carry into
     * later tests on the shared server.
     */
    @After
    public void restoreSettings() {
        saved.forEach(server.settings::setProperty);
    }

    private void set(String key, String value) {
        saved.putIfAbsent(key, server.settings.getProperty(key));
        server.settings.setProperty(key, value);
    }

    /**
     * Waits because the SDK starts screens only after HTTP replies; the intent is then popped, so
     * the next call sees the following start.
     */
    private Intent started(Class<?> screen) {
        waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private void submit(TransparencyActivity screen, String account, String password) {
        ((EditText) screen.findViewById(id("xt_et_account"))).setText(account);
        ((EditText) screen.findViewById(id("xt_et_password"))).setText(password);
        screen.findViewById(id("xt_tv_login")).performClick();
    }

    private Fragment dialog(String tag) {
        return game.getFragmentManager().findFragmentByTag(tag);
    }

    private View ball() {
        return game.getWindow().getDecorView().findViewWithTag(XTApiDelegate.FLOATING_BALL_TAG);
    }

    /**
     * Counts events by prefix, for names that repeat, such as a second onLoginSuccess.
     */
    private long count(String prefix) {
        return events.stream().filter(e -> e.startsWith(prefix)).count();
    }

    /**
     * Server s1 and role r1 make the server keep the role under the key "s1/r1".
     */
    private SYRoleInfo role(String name) {
        SYRoleInfo role = new SYRoleInfo();
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName(name);
        return role;
    }

    // register -> onLoginSuccess with the sub account; then auto login, no form
    @Test
    public void loginCarriesSubAccountThenLogsInAutomatically() {
        registerNewAccount();
        LoginSubUserModel sub = LoginSubUserModel.getInstance();
        // The game is given the sub account's uid and token, and the next assertions check that
        // this token differs from the main account's token.
        String success = "onLoginSuccess:" + sub.getUid() + ":" + sub.getToken();
        assertEquals(List.of("onInitSuccess", success), events);
        assertNotEquals(LoginUserModel.getInstance().getToken(), sub.getToken());

        // initSdk adds a second onInitSuccess at index 2, so the automatic login becomes index 3:
        // [init, login, init, login]. The server's token login does not issue new tokens, so the
        // string equals the first one.
        sdk.initSdk(game);
        TransparencyActivity screen = openLoginScreen();
        assertEquals(View.GONE, screen.findViewById(id("xt_layout_login")).getVisibility());
        waitFor(() -> count("onLoginSuccess") == 2);
        assertEquals(success, events.get(3));
    }

    // login refused: empty password -> message only; wrong password -> message and onLoginFailed
    @Test
    public void loginFormRefusesEmptyFieldAndWrongPassword() {
        String account = registerNewAccount();
        // Dropping the saved account keeps the screen on its form, which the submits below fill
        // in.
        new ConfigUtils(game).remove("auto_login_account");
        sdk.initSdk(game);
        TransparencyActivity screen = openLoginScreen();
        submit(screen, account, "");
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        // The server refuses the wrong password with its own message, which the toast shows, and
        // the game hears onLoginFailed.
        submit(screen, account, "wrong1");
        waitForEvent("onLoginFailed");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
    }

    // real-name dialog when the server asks; the floating ball opens the user centre; the dialog comes back
    // when the game is recreated, and its reply may come after the game stopped
    @Test
    public void afterLoginAsksRealNameAndShowsFloatingBall() {
        set("realname_required", "1");
        registerNewAccount();
        waitFor(() -> dialog("AuthenticationDialog") != null);
        ball().performClick();
        started(MenuActivity.class);
        // recreate() rebuilds the game activity; the dialog is taken from the new instance, so its
        // restored view must still submit.
        View form = gameController.recreate().get().getFragmentManager().findFragmentByTag("AuthenticationDialog").getView();
        ((TextView) form.findViewById(id("xt_tv_name"))).setText("张三");
        ((TextView) form.findViewById(id("xt_tv_card"))).setText("11010519491231002X");
        form.findViewById(id("xt_tv_confirm_submit")).performClick();
        // The game is paused, saved and stopped before the reply is handled; waitFor then keeps
        // running the looper until the name reaches LoginUserModel anyway.
        gameController.pause().saveInstanceState(new Bundle()).stop();
        waitFor(() -> "张三".equals(LoginUserModel.getInstance().getRealname()));
    }

    // no real name asked -> the server's notice; polling code 2 -> time-out screen
    @Test
    public void afterLoginShowsNoticeAndTimeOutScreen() {
        set("realname_required", "0");
        set("visitor_minutes", "0");
        // With visitor_minutes at 0, the server counts an account without an ID as over its time
        // at once, so the anti-addiction check answers 2 and AntiAddictionDialog is started.
        registerNewAccount();
        waitFor(() -> dialog("XTNoticeDialog") != null);
        String content = ((TextView) dialog("XTNoticeDialog").getView().findViewById(id("xt_tv_content"))).getText().toString();
        // startsWith, because the shown text may continue after the server's notice content.
        assertTrue(content.startsWith(server.settings.getProperty("notice_content")));
        started(AntiAddictionDialog.class);
    }

    // logout (-5) clears the login, reports offline and reopens the login form; log in there again, then exit
    @Test
    public void logoutReopensLoginScreenThenExit() {
        String account = registerNewAccount();
        // The SDK's online report after login is sent asynchronously; waiting for it keeps the
        // later offline check from passing too early.
        waitFor(() -> server.isOnline(account));
        sdk.logout(game);
        waitForEvent("onLogoutSuccess");
        // The offline report comes after logout, when the token is no longer valid; the server
        // still accepts it through the tokens it kept from logout.
        waitFor(() -> !server.isOnline(account));
        assertEquals("", LoginUserModel.getInstance().getToken());
        assertNull(ball());
        // Logout starts the login screen again; it is built from that intent and given the
        // password registerNewAccount used.
        submit(Robolectric.buildActivity(TransparencyActivity.class, started(TransparencyActivity.class)).setup().get(), account, "secret1");
        waitFor(() -> count("onLoginSuccess") == 2);
        sdk.exit(game);
        waitForEvent("onExitSuccess");
    }

    // logout not reaching the server -> -6 -> onLogoutFailed, login kept
    @Test
    public void logoutServerFailureReportsLogoutFailed() {
        registerNewAccount();
        String url = NetRequestURL.logout;
        // The static URL is pointed at port 1 on loopback so the logout request cannot reach a
        // server; finally restores it so later tests reach the server again.
        NetRequestURL.logout = "http://127.0.0.1:1/";
        try {
            sdk.logout(game);
            waitForEvent("onLogoutFailed");
        } finally {
            NetRequestURL.logout = url;
        }
        assertNotEquals("", LoginUserModel.getInstance().getToken());
    }

    // role info reaches platform (onSetRoleInfoSuccess) and channel; an empty name is refused
    @Test
    public void roleInfoReachesPlatformAndChannel() {
        String account = registerNewAccount();
        sdk.submitRoleInfo(role("勇者"), game);
        waitForEvent("onSetRoleInfoSuccess");
        waitFor(() -> server.rolesOf(account).containsKey("s1/r1"));
        // rolesOf gives a copy of the stored roles, keyed by "serverid/roleid"; the role name is
        // stored under rolename.
        assertEquals("勇者", server.rolesOf(account).get("s1/r1").get("rolename"));

        // The refusal message is carried into the failure event after the colon.
        sdk.submitRoleInfo(role(""), game);
        waitForEvent("onSetRoleInfoFailed:角色名不能为空");
    }

    // onPause holds the first poll, onResume sends it, onDestroy removes the floating ball
    @Test
    public void lifecycleReachesXTApi() {
        set("realname_required", "1");
        set("visitor_minutes", "0");
        sdk.initSdk(game);
        // onPause comes before login, so the first anti-addiction poll after login is held.
        sdk.onPause(game);
        registerNewAccount();
        waitFor(() -> dialog("AuthenticationDialog") != null);
        // One second of looping with nothing started shows that the poll is held: with
        // visitor_minutes at 0 it would otherwise start the time-out screen at once.
        long held = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > held);
        assertNull(shadowOf(game).peekNextStartedActivity());
        sdk.onResume(game);
        started(AntiAddictionDialog.class);
        sdk.onDestroy(game);
        assertNull(ball());
    }
}
