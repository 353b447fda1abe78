/*
 * Drives the pay flow against the test backend: the pay dialog, the chosen channel, the query
 * dialog that asks whether payment went through, and the order record kept for later queries. Each
 * test's login registers listeners that log every pay result into ev, so assertions compare these
 * strings in order. The helpers pace the UI: pay waits out the gap between pay calls, tap waits
 * between taps, and alipay carries an order up to the query dialog.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.AccountSwitchApi;
import api.ConfigApi;
import api.SendCodeResult;
import app.dialog.SplashAdController;

/** Pay, then the order state. */
public class PayTest extends SdkTestBase {
    /**
     * Pay results in arrival order, as "ok", "fail" or "cancel" plus the order number, and
     * "finish" when the finish listener fires.
     */
    final List<String> ev = new ArrayList<>();

    /**
     * Tests change the backend's shared pay types and name-auth strategy, so both are put back
     * after each test.
     */
    @After
    public void restoreConfig() {
        backend.config().put("pay_type", Arrays.asList("PAY_ALIPAY", "PAY_WEIXIN", "PAY_PC"));
        backend.config().getJSONObject("name_auth").put("name_auth_strategy", "0");
    }

    @Override
    public void login() throws Exception {
        // The listeners are set before the parent login, so no result that arrives during login is
        // missed.
        sdk.setPayListener(new PayListener() {
            public void onSuccess(String id, String point, String ext) { ev.add("ok " + id); }
            public void onFail(String id, String point, String ext, String msg) { ev.add("fail " + id); }
            public void onCancel(String id) { ev.add("cancel " + id); }
        });
        sdk.setPayFinishListener(() -> ev.add("finish"));
        super.login();
        install("com.eg.android.AlipayGphone");
    }

    static PayData order(String no) {
        PayData p = new PayData();
        p.orderNum = no;
        p.goodsId = p.goodsName = p.ext = "g1";
        p.amount = "6.00";
        return p;
    }

    void pay(String no, String viewName) throws Exception {
        // The 1100 ms idle lets the previous pay call age out; payGuards shows that a second pay
        // issued at once is dropped.
        idle(1100);
        sdk.pay(order(no));
        idle(10);
        waitForDialog(viewName);
    }

    String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    /** A player's tap, a moment after the last one. */
    void tap(String name) {
        idle(600);
        click(name);
    }

    /** Alipay pays (unpaid) and the query dialog asks. */
    void alipay(String no) throws Exception {
        pay(no, "bt_alipay");
        tap("bt_alipay");
        waitForDialog("tv_confirm");
    }

    @Test
    public void alipayUnpaidFailsPaidSucceeds() throws Exception {
        login();
        alipay("A1");
        tap("tv_confirm");
        // An unpaid order confirmed in the query dialog reports a failure and shows the pay-fail
        // toast.
        waitFor(() -> ev.contains("fail A1"));
        assertEquals(string("aw_pay_fail"), toast());
        alipay("A2");
        assertTrue(backend.markPaid("A2"));
        tap("tv_confirm");
        waitFor(() -> ev.contains("ok A2"));
        // A paid order leaves no saved pay record behind.
        assertNull(MMKVUtils.getPayIndent());
    }

    @Test
    public void weChatPayAndItsAnswer() throws Exception {
        login();
        install("com.tencent.mm");
        pay("W1", "bt_wx");
        tap("bt_wx");
        waitFor(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent wx = shadowOf(activity.getApplication()).getNextStartedActivity();
        // The request to WeChat carries the fixed package value and a prepay id from the backend.
        assertEquals("Sign=WXPay", wx.getStringExtra("_wxapi_payreq_packagevalue"));
        assertTrue(wx.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        // An empty PayResp handed to the entry activity is enough to bring up the query dialog;
        // the real payment state comes from the backend.
        Robolectric.buildActivity(WXPayEntryActivity.class).create().get().onResp(new PayResp());
        waitForDialog("tv_confirm");
        assertTrue(backend.markPaid("W1"));
        tap("tv_confirm");
        waitFor(() -> ev.contains("ok W1"));
    }

    @Test
    public void payGuards() throws Exception {
        // Paying before login shows a dialog holding recyclerView instead of the pay dialog.
        sdk.pay(order("N1"));
        waitForDialog("recyclerView");
        login();
        idle(1100);
        sdk.pay(order("C1"));
        // C2 comes right after C1, so only C1 gets a dialog, and closing that dialog cancels C1
        // alone.
        sdk.pay(order("C2"));
        idle(10);
        waitForDialog("iv_close");
        tap("iv_close");
        assertEquals("[cancel C1]", ev.toString());

        // With no pay types the dialog offers tv_regain. Tapping it after the types are restored
        // reloads the config and closes the dialog.
        backend.config().put("pay_type", new ArrayList<>());
        ConfigApi.requestConfig(false, null);
        waitFor(() -> Constants.PAY_TYPE_LIST.isEmpty());
        pay("E1", "tv_regain");
        restoreConfig();
        tap("tv_regain");
        waitFor(() -> !Constants.PAY_TYPE_LIST.isEmpty() && !dialog().isShowing());
    }

    @Test
    public void realNameBeforePayResumesThePay() throws Exception {
        // With the strategy "pay", choosing a channel first asks for real-name details, and
        // passing that step leads on to the query dialog.
        backend.config().getJSONObject("name_auth").put("name_auth_strategy", "pay");
        ConfigApi.requestConfig(false, null);
        waitFor(() -> "pay".equals(Constants.NAME_AUTH_STRATEGY));
        login();
        pay("R1", "bt_alipay");
        tap("bt_alipay");
        waitForDialog("et_idcard");
        type("et_name", "张三");
        type("et_idcard", "11010519491231002X");
        tap("tv_certification");
        waitForDialog("tv_confirm");
    }

    @Test
    public void platformCoinsPayWhenEnough() throws Exception {
        login();
        // A balance of 5 is below the 6.00 order. The coin button shows the insufficient text and
        // tapping it pays nothing, and the final check proves that P1 logged no event.
        backend.setBalance(SendCodeResult.token, 5);
        pay("P1", "bt_awcoin");
        tap("bt_awcoin");
        waitForDialog("ll_pc_pay");
        assertEquals("5", text("tv_platform_balance"));
        assertEquals(string("aw_insufficient_balance"), text("tv_pc_pay"));
        tap("ll_pc_pay");
        tap("iv_close");
        backend.setBalance(SendCodeResult.token, 10);
        pay("P2", "bt_awcoin");
        tap("bt_awcoin");
        waitForDialog("ll_pc_pay");
        tap("ll_pc_pay");
        waitFor(() -> ev.contains("ok P2"));
        assertEquals("[ok P2]", ev.toString());
    }

    @Test
    public void pendingOrderRequeriedOnResume() throws Exception {
        login();
        alipay("Q1");
        tap("tv_cancel");
        assertTrue(ev.contains("finish"));
        for (int i = 1; i <= 3; i++) {
            // Each start and resume, followed by the 3500 ms idle, queries the saved order again
            // and raises its query count; the third query drops the record.
            sdk.onStart(activity);
            sdk.onResume(activity);
            idle(3500);
            int n = i;
            waitFor(() -> n == 3 ? MMKVUtils.getPayIndent() == null : MMKVUtils.getPayIndent().getQueryNum() == n);
        }
        alipay("Q2");
        tap("tv_cancel");
        // Q2 is marked paid only after the query from its cancelled dialog has been answered, so
        // only the resume queries can report it.
        Thread.sleep(400); // its query is answered
        idle(10);
        backend.markPaid("Q2");
        for (int i = 0; i < 2; i++) {
            sdk.onStart(activity);
            sdk.onResume(activity);
            idle(3500);
            waitFor(() -> ev.contains("ok Q2"));
        }
        Thread.sleep(500);
        idle(10);
        // Two resumes after payment still give a single success, so an order already reported is
        // not reported again.
        assertEquals(1, ev.stream().filter("ok Q2"::equals).count());
    }

    @Test
    public void queryGameIndentAndIndentCheck() throws Exception {
        // Before the splash ends the query answers 0 at once. Later answers come from the backend:
        // 2 while G1 is unpaid, 1 once it is paid, and 0 when the pay URL points at a closed local
        // port.
        SplashAdController.splashFinished = false;
        sdk.queryGameIndent("G1", r -> ev.add("q" + r));
        SplashAdController.splashFinished = true;
        login();
        alipay("G1");
        ask();
        backend.markPaid("G1");
        ask();
        d1.ApiConfig.payUrl = "http://127.0.0.1:1";
        sdk.queryGameIndent("G1", r -> ev.add("q" + r));
        waitFor(() -> ev.size() == 6);
        assertEquals("[q0, q2, c2, q1, c1, q0]", ev.toString());
    }

    /**
     * Waits for each callback before making the next call, so the two answers land in ev in a
     * fixed order.
     */
    void ask() throws Exception {
        int n = ev.size();
        sdk.queryGameIndent("G1", r -> ev.add("q" + r));
        waitFor(() -> ev.size() == n + 1);
        sdk.indentCheck("G1", r -> ev.add("c" + r));
        waitFor(() -> ev.size() == n + 2);
    }
}
