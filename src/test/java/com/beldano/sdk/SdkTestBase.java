/*
 * Base of the Robolectric tests. Before each test it starts the two local servers once per JVM and
 * resets the SDK's static flags, some by direct assignment and some through reflection. It then
 * builds an activity that has a phone-state permission and an IMEI, initialises the SDK on it and
 * waits until the splash flow ends. Tests then drive the SDK through the helpers: idle and waitFor
 * advance the main looper, and view, click, type and toast act on the latest dialog or toast that
 * Robolectric records. The servers are static and never stopped here, so the data they store
 * carries over from test to test.
 */
package com.beldano.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.beldano.example.ExampleRun;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ResourceUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.AccountSwitchApi;
import api.SendCodeResult;
import app.dialog.LoginDialog;
import app.dialog.NoticeDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.SplashAdController;
import app.dialog.UpdateDialog;
import b1.FloatBallManager;
import backend.BackendServer;
import backend.GameDataServer;
import d1.ApiConfig;
import sdk.facade.AwSdkFacade;

/**
 * Starts the SDK as a game does, against the backend stand-ins on 127.0.0.1, as a fresh process
 * would: the per-process flags the SDK keeps are cleared before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
    /**
     * Shared by every test in the JVM: created on the first start call and never stopped here, so
     * anything the backend stores (accounts, notices, versions) outlives a test unless that test
     * clears it.
     */
    public static GameDataServer gameData;
    public static BackendServer backend;
    public Activity activity;
    /**
     * Taken when the test instance is created, before startSdk runs.
     */
    public final AwSDK sdk = AwSDK.getInstance();

    @Before
    public void startSdk() throws Exception {
        start("860000000000001");
    }

    /** Starts the game and the SDK as a fresh process on a device with this IMEI (null: none it gives). */
    public void start(String imei) throws Exception {
        // Port 0 lets each server take a free port; the backend is handed the game-data port so
        // its config answer points the SDK's TCP link at that server.
        if (backend == null) {
            gameData = new GameDataServer(0);
            gameData.start();
            backend = new BackendServer(0, gameData.getPort());
            backend.start();
        }
        // These statics outlive a test in the same JVM; if they were left set, the next test would
        // begin already initialised, logged in or past the splash, with the old token and base
        // URL.
        AwSdkFacade.initialized = false;
        AwSdkFacade.activityAttached = false;
        SplashAdController.splashFinished = false;
        SplashAdController.loginReady = false;
        AccountSwitchApi.isLoggedIn = false;
        SendCodeResult.token = "";
        ApiConfig.baseUrl = "";
        Constants.IMEI = Constants.IMEI2 = "";
        // Private statics are reset by reflection through field; a name that is not declared on
        // that class throws NoSuchFieldException and fails the test.
        field(ClickUtils.class, "lastClickTime", -1L);
        field(analytics.AnalyticsTracker.class, "uploading", false);
        ((java.util.Map<?, ?>) field(android.support.v4.content.FileProvider.class, "sCache")).clear();
        NoticeDialog.isResumed = NoticeDialog.isGameRunning = Constants.IS_ENTER_GAME_MAIN = false;
        // The meta-data that points the SDK at this backend is installed before the activity is
        // built and before the SDK is initialised.
        ExampleRun.installMetaData(backend.baseUrl());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // READ_PHONE_STATE is granted so that the IMEI set on slot 0 can be read; a null IMEI
        // leaves the device with none.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf(activity.getSystemService(TelephonyManager.class)).setImei(0, imei);
        // The float ball and its web dialog live in singletons, so the views from the previous
        // test are dropped here.
        FloatBallManager.getInstance().destroy();
        FloatBallHelper ball = FloatBallHelper.get();
        ball.webDialog = null;
        ball.dialogLayout = null;
        sdk.initApplication(activity.getApplication());
        UpdateDialog.versionChecking = UpdateDialog.versionDialogShowing = RealNameAuthDialog.dialogShowing = false;
        sdk.init(activity);
        // 2600 ms of looper time lets the delayed steps of init run; the end of the splash may
        // still wait on server answers, so waitFor follows.
        idle(2600);
        waitFor(() -> SplashAdController.splashFinished);
    }

    /**
     * Reads, and with a value sets, a field of an object or class: the SDK's per-process state
     * that a fresh process would start without.
     */
    public static Object field(Object owner, String name, Object... value) throws Exception {
        // A Class owner means a static field, read and set with a null receiver; any other owner
        // is an instance whose own class must declare the field, because inherited fields are not
        // found.
        boolean type = owner instanceof Class;
        java.lang.reflect.Field f = (type ? (Class<?>) owner : owner.getClass()).getDeclaredField(name);
        f.setAccessible(true);
        // With no value it only reads; with one, it sets the field and then returns what the field
        // holds.
        if (value.length > 0) {
            f.set(type ? null : owner, value[0]);
        }
        return f.get(type ? null : owner);
    }

    /** Installs an app (WeChat, Alipay, Douyin) signed as WeChat's SDK checks. */
    public void install(String pkg) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        // The signature is read by reflection from the WeChat SDK's own constant, so the installed
        // package passes that SDK's signature check; the meta-data below names its pay entry class
        // as pkg + ".PayEntry".
        info.signatures = new Signature[]{new Signature((String) field(
                Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm"), "WX_APP_SIGNATURE"))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.metaData = new Bundle();
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", pkg + ".PayEntry");
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    /** The player signs in as a visitor from the login list. */
    public void login() throws Exception {
        sdk.startLogin();
        // The login list is the dialog that holds recyclerView; 600 ms more of looper work runs
        // before the visitor login is triggered through LoginDialog directly.
        waitForDialog("recyclerView");
        idle(600);
        new LoginDialog().performLogin(activity, "LOGIN_VISITOR");
        waitFor(() -> AccountSwitchApi.isLoggedIn);
    }

    /** Runs the main looper for ms of its time. */
    public static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task due by then; no real
        // time passes.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the main looper until the condition holds, while the stand-ins answer. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The 10 s limit is wall-clock time, not looper time: each round moves the looper 50 ms
        // and sleeps 10 ms so the servers' threads can answer, and the test fails with "timed out"
        // once the limit has passed.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle(50);
            Thread.sleep(10);
        }
    }

    public static Dialog dialog() {
        // The most recently created dialog, which may have been dismissed since.
        return ShadowDialog.getLatestDialog();
    }

    /** A view of the latest dialog by its resource name. */
    public <T extends View> T view(String name) {
        // The name is resolved to an id through ResourceUtil.getId; the result is null when the
        // latest dialog has no such view, and the cast to T is unchecked.
        return dialog().findViewById(ResourceUtil.getId(activity, name));
    }

    /**
     * The 10 ms idle runs any click work the view posted to the main looper.
     */
    public void click(String name) {
        view(name).performClick();
        idle(10);
    }

    public void type(String name, String text) {
        this.<TextView>view(name).setText(text);
    }

    /** Waits until the latest dialog is the one with this view shown. */
    public void waitForDialog(String viewName) throws InterruptedException {
        // Matching on a view name tells dialogs apart, since an earlier dialog may still be the
        // latest one when the wait begins.
        waitFor(() -> dialog() != null && dialog().isShowing() && view(viewName) != null);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static String string(String name) {
        return ResourceUtil.getString(name);
    }
}
