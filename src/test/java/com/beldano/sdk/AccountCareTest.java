/*
 * Robolectric tests of the account-care flows built on SdkTestBase: real-name checks, the
 * login-time auth strategy, minor handling, phone binding, password change and switching account
 * from the real-name dialog. Listeners set before each test record login, logout, auth and
 * indulge-hint callbacks as strings in events, and the tests wait on those strings. reconfig edits
 * a section of the backend config, keeps the old values in undo so restore can put them back after
 * the test, and reloads the config until the new auth hint has arrived.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import api.ConfigApi;
import api.LoginApi;
import app.dialog.BindPhoneDialog;
import app.dialog.NoticeDialog;
import app.dialog.RealNameAuthDialog;
import x1.JsBridge;

/** Account care. */
public class AccountCareTest extends SdkTestBase {
    /**
     * Three id card numbers: one the flows accept as an adult, one they treat as a minor, and one
     * the checks reject.
     */
    static final String ADULT = "110101199001011237", MINOR = "110101201501011233", BAD = "110101199013011234";
    /**
     * Static, so account names stay unique across all tests in the run, for example care1, care2.
     */
    static int seq;
    final List<String> events = new ArrayList<>();
    /**
     * Each entry is {section object, key, value before the edit}, and restore puts these back in
     * list order.
     */
    final List<Object[]> undo = new ArrayList<>();

    /** As in a fresh process: no tap guard, dialogs or game entry left. */
    @Before
    public void listen() throws Exception {
        sdk.setLoginListener(new LoginListener() {
            public void onLoginSuccess(LoginResultBean.DataBean data) {
                events.add("login");
            }

            public void onLogout(int type) {
                events.add("logout " + type);
            }
        });
        sdk.setUserAuthListener((adult, sex, age, birth) -> events.add("auth " + adult));
        sdk.setShowIndulgeHintListener((left, msg) -> events.add("hint " + left));
    }

    @After
    public void restore() {
        for (Object[] u : undo) ((JSONObject) u[0]).put((String) u[1], u[2]);
    }

    void reconfig(String section, Object... kv) throws Exception {
        JSONObject s = backend.config().getJSONObject(section);
        for (int i = 0; i < kv.length; i += 2) {
            undo.add(new Object[]{s, kv[i], s.get(kv[i])});
            s.put((String) kv[i], kv[i + 1]);
        }
        // Clearing authHint first means the wait below ends only after the reloaded config has set
        // it again, not on the old value.
        RealNameAuthDialog.authHint = null;
        ConfigApi.requestConfig(false, null);
        waitFor(() -> RealNameAuthDialog.authHint != null);
    }

    String login(boolean wx) throws Exception {
        String name = "care" + ++seq;
        events.clear();
        // Account logins always use the same MD5-hashed password, which alterPassword later types
        // as the old password.
        if (wx) LoginApi.loginWithWeixin(name);
        else LoginApi.login(name, MD5Util.md5Encode("abc123"), null, null, "LOGIN_USER");
        waitFor(() -> events.contains("login"));
        // Idles past the work that follows the login callback before the test goes on.
        idle(1600);
        return name;
    }

    /** Taps past the tap guard; returns its toast. */
    String tap(String id) throws Exception {
        // The 600 ms idle gets past the tap guard left by the previous click, so this click is not
        // dropped.
        idle(600);
        ShadowToast.reset();
        click(id);
        // A minor's submission ends in logout 3 instead of a toast, so either one ends the wait,
        // and the returned toast may then be null.
        waitFor(() -> toast() != null || events.contains("logout 3"));
        return toast();
    }

    static base.CustomDialog web() {
        return FloatBallHelper.get().webDialog;
    }

    String submit(String name, String card) throws Exception {
        type("et_name", name);
        type("et_idcard", card);
        return tap("tv_certification");
    }

    String icon(String id) {
        // Maps the ImageView's drawable back to the resource it was created from, giving names
        // such as aw_icon_pass.
        return activity.getResources().getResourceEntryName(shadowOf(this.<ImageView>view(id).getDrawable()).getCreatedFromResId());
    }

    @Test
    public void realNameChecksAndCertifies() throws Exception {
        login(false);
        sdk.setShowAuthNameListener((show, res) -> events.add("asked " + show));
        sdk.showAuthNameDialog();
        idle(100);
        assertTrue(events.contains("asked true"));
        sdk.setShowAuthNameListener(null);

        // Asked while the game's activity is finishing: nothing shows, and the next ask does.
        MMKVUtils.clearEventData();
        // The recorded app_realname_open event shows the call ran through before the activity is
        // made live again.
        activity.finish();
        sdk.showAuthNameDialog();
        waitFor(() -> MMKVUtils.getEventDataList().stream().anyMatch(e -> e.event.equals("app_realname_open")));
        shadowOf(activity).resetIsFinishing();

        reconfig("name_auth", "gift_code", "GIFT1", "msg", "HINT");
        sdk.showAuthNameDialog();
        waitForDialog("et_idcard");
        assertEquals("HINT", this.<TextView>view("tv_msg").getText().toString());
        assertTrue(view("tv_auth_bonus").isShown());
        type("et_name", "abc");
        type("et_idcard", ADULT);
        // The hint icons update while typing: the name "abc" gets the error icon and the adult
        // card gets the pass icon.
        assertEquals("aw_icon_error", icon("iv_name_hint"));
        assertEquals("aw_icon_pass", icon("iv_idcard_hint"));

        // Each submit goes through tap, so its result is the toast the certify button produced.
        assertEquals(string("aw_real_hint_white_user"), submit("", ""));
        assertEquals(string("aw_please_input_name"), submit("abc", ADULT));
        assertEquals(string("aw_check_idcard_hint"), submit("张三", "123"));
        // The rejected card does not give the error hint on its first submission, only on its
        // second.
        assertNotEquals(string("aw_auth_name_error_hint"), submit("张三", BAD));
        assertEquals(string("aw_auth_name_error_hint"), submit("张三", BAD));
        assertEquals(string("aw_auth_success"), submit("张三", ADULT));
        assertTrue(events.contains("auth 1"));
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);

        sdk.showAuthNameDialog();
        idle(100);
        assertEquals(string("aw_is_real_name"), toast());
    }

    @Test
    public void loginStrategyAndApplyAuthName() throws Exception {
        reconfig("name_auth", "name_auth_strategy", "login");
        login(false);
        waitForDialog("et_idcard");
        // The login strategy has already opened the real-name dialog, and applyAuthName certifies
        // without using its form.
        sdk.applyAuthName(activity, "李四", ADULT);
        waitFor(() -> events.contains("auth 1"));
        assertEquals("1", MMKVUtils.getUserInfo().is_cert);
    }

    @Test
    public void minorIsHintedAndSignedOut() throws Exception {
        String name = login(false);
        sdk.showAuthNameDialog();
        waitForDialog("et_idcard");
        // The minor gets an indulge hint with 0 left and is signed out with type 3; logging in
        // again repeats just those two events and no login.
        submit("王五", MINOR);
        waitFor(() -> events.contains("logout 3"));
        assertTrue(events.contains("hint 0"));
        waitForDialog("recyclerView");

        events.clear();
        LoginApi.login(name, MD5Util.md5Encode("abc123"), null, null, "LOGIN_USER");
        waitFor(() -> events.contains("logout 3"));
        assertEquals("[hint 0, logout 3]", events.toString());
    }

    @Test
    public void bindPhoneOnceADay() throws Exception {
        login(true);
        // Zero clears the last game entry, so enterGameMain shows the bind prompt; once it is
        // closed, checkBindPhone shows nothing again.
        MMKVUtils.setLastEnterGameTime(0);
        sdk.enterGameMain();
        waitForDialog("et_phone");
        click("iv_close");
        BindPhoneDialog.checkBindPhone();
        idle(100);
        assertFalse(dialog().isShowing());

        // After the prompt is dismissed, binding is still reachable through the float ball page's
        // bridge.
        new JsBridge(activity).bindPhone();
        bind("13800000001");
        assertEquals(1, MMKVUtils.getUserInfo().is_bind_mobile);
    }

    @Test
    public void visitorFirstBind() throws Exception {
        // With is_bind_visitor on, a visitor's login leads straight to the bind dialog.
        reconfig("switch_data", "is_bind_visitor", 1);
        start("860000000000777");
        LoginApi.login(null, null, null, null, "LOGIN_VISITOR");
        bind("13800000002");
        assertEquals("13800000002", MMKVUtils.getUserInfo().mobile);
    }

    void bind(String phone) throws Exception {
        waitForDialog("et_phone");
        type("et_phone", phone);
        click("tv_send");
        // The backend keeps the last code it sent for each phone, and the test types that code in.
        waitFor(() -> backend.lastCode(phone) != null);
        type("et_verify", backend.lastCode(phone));
        click("tv_bind");
        waitFor(() -> !dialog().isShowing());
    }

    @Test
    public void alterPassword() throws Exception {
        login(false);
        String old = MMKVUtils.getToken();
        new JsBridge(activity).alterPassword();
        waitForDialog("et_old_pw");
        type("et_old_pw", "abc123");
        type("et_new_pw", "x");
        type("et_again_pw", "x");
        assertEquals(string("aw_check_pw_hint"), tap("tv_alter"));
        type("et_new_pw", "new12345");
        type("et_again_pw", "new12346");
        assertEquals(string("aw_pw_disagree_hint"), tap("tv_alter"));
        type("et_again_pw", "new12345");
        assertEquals(string("aw_alter_pw_success"), tap("tv_alter"));
        // Changing the password gives a new token, and the saved user record gets the same new
        // token.
        assertNotEquals(old, MMKVUtils.getToken());
        assertEquals(MMKVUtils.getToken(), MMKVUtils.getUserInfo().token);

        new JsBridge(activity).alterPassword();
        waitForDialog("tv_forget_pw");
        click("tv_forget_pw");
        waitFor(() -> web() != null && web().isShowing());
    }

    @Test
    public void switchAccountGiftOrLogin() throws Exception {
        login(false);
        sdk.showAuthNameDialog();
        waitForDialog("et_idcard");
        click("tv_switch_account");
        waitFor(() -> events.contains("logout 3"));
        waitForDialog("recyclerView");

        // With a gift configured, the first switch tap on the real-name dialog shows the gift code
        // instead of logging out, and the second tap switches.
        reconfig("name_auth", "gift_code", "GIFT1", "gift_img", backend.baseUrl() + "/img/gift.png",
                "name_auth_strategy", "login");
        login(false);
        waitForDialog("et_idcard");
        var realName = dialog();
        click("tv_switch_account");
        waitForDialog("tv_gift_code");
        assertEquals("GIFT1", this.<TextView>view("tv_gift_code").getText().toString());
        assertFalse(events.contains("logout 3"));
        click("tv_switch_account");
        waitFor(() -> events.contains("logout 3"));
        waitForDialog("recyclerView");
        // The switch dismisses the real-name dialog, and the next login under the login strategy
        // shows it again.
        assertFalse(realName.isShowing());
        login(false);
        waitForDialog("et_idcard");
    }
}
