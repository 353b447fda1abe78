/*
 * Robolectric tests of the path from SDK init to a signed-in player: config applied at init, a
 * failed config with a reload, the splash ad countdown, each login type, saved-session fast login,
 * logout, account switching and the hidden log toggle. askLogin records login and logout callbacks
 * in events as "login <token>" or "logout <type>" and opens the login list. tap and names read
 * that list by its localized labels, so a test picks a login type by key, and signedIn checks the
 * n-th event against the stored token.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.beldano.example.ExampleRun;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BindPhoneDialog;
import app.dialog.SplashAdController;
import d1.ApiConfig;
import sdk.facade.AwSdkFacade;

/** From init to a signed-in player. */
public class InitLoginTest extends SdkTestBase {
    final List<String> events = new ArrayList<>();

    /** A listening game, a fresh tap guard, no saved accounts; asks for the login. */
    void askLogin() throws Exception {
        sdk.setLoginListener(new LoginListener() {
            @Override
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                events.add("login " + data.token);
            }

            @Override
            public void onLogout(int type) {
                events.add("logout " + type);
            }
        });
        // With every saved account deleted, startLogin shows the list of login types rather than
        // the saved-account screen that later tests reach through tv_other_login.
        for (LoginResultBean.DataBean u : MMKVUtils.getUserInfoList()) {
            MMKVUtils.deleteUserInfo(u.account);
        }
        sdk.startLogin();
        // While the splash ad is still pending the list is not up yet, so the wait is skipped and
        // the splash test waits on its own.
        if (SplashAdController.splashFinished) {
            waitForDialog("recyclerView");
        }
    }

    /** The login types the list shows. */
    List<String> names() {
        // Idles first so the RecyclerView has laid out its rows; only children that are attached
        // are read.
        idle(600);
        RecyclerView list = view("recyclerView");
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            names.add(((TextView) list.getChildAt(i).findViewById(ResourceUtil.getId(activity, "tv_login_name"))).getText().toString());
        }
        return names;
    }

    /** Taps the login type of this key in the login list. */
    void tap(String key) {
        // Example: key "visitor" looks for the text of aw_ui_login_visitor among the row labels
        // and clicks the row at that index.
        int i = names().indexOf(string("aw_ui_login_" + key));
        this.<RecyclerView>view("recyclerView").getChildAt(i).performClick();
    }

    static String phone() {
        // A 139 prefix plus a value from 10000000 upward gives an 11-digit number, fresh on each
        // call.
        return "139" + (10000000 + System.nanoTime() % 90000000);
    }

    /** Waits for the n-th call, a login with its token stored; returns the token. */
    String signedIn(int n) throws Exception {
        waitFor(() -> events.size() >= n);
        // substring(6) drops the "login " prefix, leaving the token to compare with the stored
        // one.
        String token = events.get(n - 1).substring(6);
        assertEquals(token, MMKVUtils.getToken());
        return token;
    }

    String text(String name) {
        return ((TextView) view(name)).getText().toString();
    }

    @Test
    public void initAppliesTheConfig() {
        // These values come from the test backend's config.
        assertEquals("[PAY_ALIPAY, PAY_WEIXIN, PAY_PC]", Constants.PAY_TYPE_LIST.toString());
        assertEquals(backend.baseUrl() + "/page/privacy", Constants.PRIVACY_URL);
        assertEquals("800012345", Constants.KEFU_BEAN.qq);
        assertEquals(backend.baseUrl(), ApiConfig.baseUrl);
    }

    @Test
    public void failedConfigOffersAReload() throws Exception {
        // Undoes the base setup's init so init runs again against port 1 on localhost, where the
        // config request fails.
        AwSdkFacade.initialized = false;
        AwSdkFacade.activityAttached = false;
        SplashAdController.splashFinished = false;
        ApiConfig.baseUrl = "";
        ExampleRun.installMetaData("http://127.0.0.1:1");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        sdk.init(activity);
        askLogin();
        // Gives the failed config request time to end in the reload dialog.
        idle(2600);
        waitForDialog("tv_regain");
        assertEquals(string("aw_net_error"), toast());
        ApiConfig.baseUrl = backend.baseUrl();
        click("tv_regain");
        waitForDialog("recyclerView");
    }

    @Test
    public void splashAdCountsDownBeforeTheLogin() throws Exception {
        backend.config().getJSONObject("adv").put("is_show", true);
        try {
            // Both flags are reset so the new init shows the splash ad that is_show now turns on.
            AwSdkFacade.activityAttached = SplashAdController.splashFinished = false;
            sdk.init(activity);
            askLogin();
            idle(2600);
            waitForDialog("tv_skip");
            idle(1000);
            // One second in, the skip label shows 4 and the splash has not finished.
            assertEquals(String.format(string("aw_splash_skip_countdown"), 4), text("tv_skip"));
            assertFalse(SplashAdController.splashFinished);
            click("tv_skip");
            assertTrue(SplashAdController.splashFinished);
            waitForDialog("recyclerView");
        } finally {
            backend.config().getJSONObject("adv").put("is_show", false);
        }
    }

    @Test
    public void visitorLoginNeedsTheAgreement() throws Exception {
        askLogin();
        click("iv_select");
        tap("visitor");
        // The first iv_select click leaves the agreement unaccepted, so the tap only produces the
        // agreement toast and no login event.
        Thread.sleep(300);
        idle(600);
        assertEquals(string("aw_read_agree_agreement") + string("aw_and_privacy"), toast());
        assertTrue(events.isEmpty());
        click("iv_select");
        tap("visitor");
        assertEquals(signedIn(1), MMKVUtils.getUserInfo().token);
        waitForDialog("iv_head");
        assertEquals(MMKVUtils.getUserInfo().account, text("tv_account"));
    }

    @Test
    public void accountLoginAndRegister() throws Exception {
        askLogin();
        tap("user");
        waitForDialog("et_account");
        click("tv_login");
        assertEquals(string("aw_please_input_account"), toast());
        // A nanoTime-based name keeps the account new on every run.
        String name = "t5" + System.nanoTime() % 100000000;
        type("et_account", name);
        type("et_pw", "12");
        click("tv_login");
        assertEquals(string("aw_check_pw_hint"), toast());
        click("tv_register");
        waitForDialog("tv_agreement");
        type("et_account", "abc");
        type("et_pw", "abc123");
        click("tv_register");
        assertEquals(string("aw_account_lenght_hint"), toast());
        type("et_account", name);
        click("tv_register");
        signedIn(1);
        assertEquals(name, MMKVUtils.getUserInfo().account);
        idle(10);
        // Only one dialog is left showing after the registration.
        assertEquals(1, ShadowDialog.getShownDialogs().stream().filter(d -> d.isShowing()).count());
        String phone = phone();
        new BindPhoneDialog().showBindDialog(); // as the float ball's page does
        type("et_phone", phone);
        click("tv_send");
        waitFor(() -> backend.lastCode(phone) != null);
        type("et_verify", backend.lastCode(phone));
        click("tv_bind");
        waitFor(() -> string("aw_bind_success").equals(toast()));
        sdk.logout();
        sdk.startLogin();
        waitForDialog("tv_other_login");
        click("tv_other_login");
        waitForDialog("recyclerView");
        tap("user");
        type("et_account", name);
        type("et_pw", "abc999");
        click("tv_login");
        waitFor(() -> "账号或密码错误".equals(toast()));
        // The two events are the registration's login and the logout; the wrong password adds
        // none.
        assertEquals(2, events.size());
        sdk.startLogin();
        waitForDialog("tv_other_login");
        click("tv_other_login");
        tap("phone");
        waitForDialog("et_pw");
        // bt_pd_login switches the phone screen to password login, and the bound phone with the
        // registered password signs into the same account.
        click("bt_pd_login");
        type("et_phone", phone);
        type("et_pw", "abc123");
        click("tv_login");
        signedIn(3);
        assertEquals(name, MMKVUtils.getUserInfo().account);
    }

    @Test
    public void phoneLoginWithCode() throws Exception {
        askLogin();
        tap("phone");
        waitForDialog("et_verify");
        type("et_phone", "123");
        click("tv_send");
        assertEquals(string("aw_check_phone_hint"), toast());
        String phone = phone();
        type("et_phone", phone);
        click("tv_send");
        waitFor(() -> string("aw_verify_is_send").equals(toast()));
        idle(1000);
        // One second after sending, the button counts down from 60 to 59 and stays disabled.
        assertEquals(String.format(string("aw_verify_countdown"), 59), text("tv_send"));
        assertFalse(view("tv_send").isEnabled());
        type("et_verify", backend.lastCode(phone));
        click("tv_login");
        signedIn(1);
        assertEquals(phone, MMKVUtils.getUserInfo().mobile);
    }

    @Test
    public void phoneOneKeyLoginWithTheSimNumber() throws Exception {
        String phone = phone();
        // With a SIM number present, tapping the phone option signs in at once, with no code.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setLine1Number(phone);
        askLogin();
        tap("phone");
        signedIn(1);
        assertEquals(phone, MMKVUtils.getUserInfo().mobile);
    }

    @Test
    public void weixinLogin() throws Exception {
        askLogin();
        click("tv_more_login_type");
        tap("weixin");
        assertEquals(string("aw_wx_not_installed"), toast());
        install("com.tencent.mm");
        tap("weixin");
        // Once WeChat is installed, the tap launches the com.tencent.mm app.
        assertEquals("com.tencent.mm", shadowOf(activity.getApplication()).getNextStartedActivity().getComponent().getPackageName());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = "t5code";
        // Delivering an auth response with a code to WXEntryActivity completes the login as
        // LOGIN_WEIXIN.
        Robolectric.buildActivity(WXEntryActivity.class).create().get().onResp(resp);
        signedIn(1);
        assertEquals("LOGIN_WEIXIN", MMKVUtils.getUserInfo().type);
    }

    @Test
    public void savedSessionFastLoginAndLogout() throws Exception {
        askLogin();
        tap("visitor");
        String token = signedIn(1);
        // fastLogin reuses the saved session, so its login carries the same token.
        sdk.fastLogin();
        assertEquals(token, signedIn(2));
        String account = MMKVUtils.getUserInfo().show_account;
        sdk.logout();
        waitFor(() -> events.size() == 3);
        // logout reports type 4 and clears the stored token.
        assertEquals("logout 4", events.get(2));
        assertEquals("", MMKVUtils.getToken());
        LoginResultBean.DataBean old = new LoginResultBean.DataBean();
        old.account = old.show_account = "t5old";
        old.type = "LOGIN_USER";
        // A second saved account, shown first, makes the list opened by rl_tag hold two rows.
        MMKVUtils.saveUserInfo(old);
        sdk.startLogin();
        waitForDialog("tv_other_login");
        assertEquals("t5old", text("tv_account"));
        click("rl_tag");
        idle(600);
        RecyclerView list = view("recyclerView");
        assertEquals(2, list.getChildCount());
        // Deleting a row removes that account from storage as well, leaving one.
        list.getChildAt(0).findViewById(ResourceUtil.getId(activity, "tv_item_delete")).performClick();
        assertEquals(1, MMKVUtils.getUserInfoList().size());
        idle(600);
        list.getChildAt(0).performClick();
        assertEquals(account, text("tv_account"));
        click("tv_login");
        signedIn(4);
        assertEquals(account, MMKVUtils.getUserInfo().show_account);
    }

    @Test
    public void switchAccountShowsTheLoginAgain() throws Exception {
        askLogin();
        tap("visitor");
        signedIn(1);
        sdk.showSwitchAccountDialog();
        waitForDialog("tv_confirm");
        boolean debug = LogTool.isDebug;
        for (int i = 0; i < 5; i++) {
            click("switch_iv_logo");
        }
        // Five taps on the logo flip LogTool.isDebug.
        assertEquals(!debug, LogTool.isDebug);
        click("tv_confirm");
        waitFor(() -> events.size() == 2);
        // Confirming the switch logs out with type 1, clears the token and returns to the
        // saved-account login.
        assertEquals("logout 1", events.get(1));
        assertEquals("", MMKVUtils.getToken());
        waitForDialog("tv_other_login");
    }

    @Test
    public void noDeviceIdDropsTheVisitorAndLogoTapsToggleTheLog() throws Exception {
        start(null);
        askLogin();
        // With no device id the visitor option is left out, so only account and phone are offered.
        assertEquals(List.of(string("aw_ui_login_user"), string("aw_ui_login_phone")), names());
        boolean debug = LogTool.isDebug;
        for (int i = 0; i < 5; i++) {
            click("iv_logo");
        }
        assertEquals(!debug, LogTool.isDebug);
    }
}
