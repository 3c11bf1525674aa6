/*
 * Every SDK test class extends this base. setUpGame resets the login singletons, builds a plain
 * Activity as the game and installs Recorder, so each test starts logged out with an empty events
 * list. waitFor is how tests let asynchronous work finish: it idles the main looper in a loop, so
 * callbacks that HTTP threads post run on the test thread. openLoginScreen and registerNewAccount
 * build on it; registration returns only once onLoginSuccess has arrived.
 */
package com.pelmetia.sdk;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.ixtalor.open.XTApi;
import com.ixtalor.paysdk.activity.TransparencyActivity;

import com.ixtalor.paysdk.bean.model.LoginSubUserModel;
import com.ixtalor.paysdk.bean.model.LoginUserModel;
import com.pelmetia.sdk.core.SDKConfing;
import com.pelmetia.sdk.core.model.SYUserInfo;
import com.pelmetia.sdk.core.model.manage.UserInfoManage;
import com.pelmetia.sdk.open.ISdkResultListener;
import com.pelmetia.sdk.open.SYSDK;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * Starts the stand-in server once, builds a game activity and records what the SDK reports to the game.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {

    /**
     * Static, so one server on port 8765 lives for the whole test run; creating a second one on
     * the same port would fail to bind.
     */
    protected static StandInServer server;

    /** Every result the game's listener got, as "name" or "name:detail". */
    protected final List<String> events = new CopyOnWriteArrayList<>();
    protected Activity game;
    protected ActivityController<Activity> gameController;

    @Before
    public void setUpGame() throws Exception {
        if (server == null) {
            server = new StandInServer(8765);
            server.start();
        }
        // Reset before every test, because TestModeTest sets it to true and the flag is static.
        SDKConfing.TEST_MODE = false;
        // A poll still running from an earlier test would answer for the login cleared below.
        XTApi.getInstance().closeAntiAddictionWorker();
        LoginUserModel.getInstance().clearUserLoginInfo(null);
        LoginSubUserModel.getInstance().clearSubUserLoginInfo();
        UserInfoManage.getInstance().clear();
        // setup() takes the game through create, start and resume, so dialogs and started
        // activities can attach to it.
        gameController = Robolectric.buildActivity(Activity.class).setup();
        game = gameController.get();
        SYSDK.getInstance().onCreate(game);
        SYSDK.getInstance().setSdkResultListener(new Recorder());
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from background threads. */
    protected static void waitFor(BooleanSupplier condition) {
        // A fixed 15-second limit per wait; a condition that never holds ends in fail rather than
        // hanging the run.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling runs every task already posted to the main looper, including replies that
            // background threads have handed over.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // The short sleep gives background HTTP threads time to post before the next idle.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("timed out");
    }

    /**
     * Gives 0 for an unknown name, and findViewById(0) then returns null.
     */
    protected int id(String name) {
        return game.getResources().getIdentifier(name, "id", game.getPackageName());
    }

    /** SYSDK.login as a game calls it, up to the channel login screen that XTApi.login opens. */
    protected TransparencyActivity openLoginScreen() {
        SYSDK.getInstance().login(game);
        // The login screen is started only after the SDK's own requests, hence the wait before the
        // intent is popped.
        waitFor(() -> Shadows.shadowOf(game).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(TransparencyActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup().get();
    }

    /** init, then registers a new channel account on the login screen; returns the account name. */
    protected String registerNewAccount() {
        SYSDK.getInstance().initSdk(game);
        TransparencyActivity screen = openLoginScreen();
        // nanoTime modulo 10^8 keeps at most eight digits, e.g. 123456789012 % 100000000 =
        // 56789012 gives player56789012; the server keeps accounts for the whole run and refuses a
        // name that already exists.
        String account = "player" + System.nanoTime() % 100000000L;
        ((EditText) screen.findViewById(id("xt_et_account"))).setText(account);
        ((EditText) screen.findViewById(id("xt_et_password"))).setText("secret1");
        screen.findViewById(id("xt_tv_register")).performClick();
        waitForEvent("onLoginSuccess");
        return account;
    }

    protected void waitForEvent(String prefix) {
        waitFor(() -> events.stream().anyMatch(e -> e.startsWith(prefix)));
    }

    /**
     * Each callback appends one string; pay events keep only the cp order id and switch events
     * only the token, so assertions compare exactly those.
     */
    private class Recorder implements ISdkResultListener {
        public void onInitSuccess() { events.add("onInitSuccess"); }
        public void onInitFailed(String msg) { events.add("onInitFailed:" + msg); }
        public void onLoginSuccess(SYUserInfo u) { events.add("onLoginSuccess:" + u.getUid() + ":" + u.getToken()); }
        public void onLoginFailed(String msg) { events.add("onLoginFailed:" + msg); }
        public void onSwitchAccountSuccess(SYUserInfo u) { events.add("onSwitchAccountSuccess:" + u.getToken()); }
        public void onSwitchAccountFailed(String msg) { events.add("onSwitchAccountFailed:" + msg); }
        public void onLogoutSuccess() { events.add("onLogoutSuccess"); }
        public void onLogoutFailed(String msg) { events.add("onLogoutFailed:" + msg); }
        public void onExitSuccess() { events.add("onExitSuccess"); }
        public void onExitFailed(String msg) { events.add("onExitFailed:" + msg); }
        public void onPaySuccess(String orderId, String cpOrderId, String extra) { events.add("onPaySuccess:" + cpOrderId); }
        public void onPayFailed(String cpOrderId, String msg) { events.add("onPayFailed:" + cpOrderId); }
        public void onPayCancel(String cpOrderId) { events.add("onPayCancel:" + cpOrderId); }
        public void onSetRoleInfoSuccess() { events.add("onSetRoleInfoSuccess"); }
        public void onSetRoleInfoFailed(String msg) { events.add("onSetRoleInfoFailed:" + msg); }
    }
}
