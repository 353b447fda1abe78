/*
 * Calls the facade's platform features and checks the intents they start and the callbacks they
 * make. The features are plain and WeChat sharing, Douyin sharing, WeChat binding, ads, the exit
 * dialog, emulator and channel queries, and lifecycle hooks. Started intents are taken one at a
 * time from the application shadow through next, and callbacks are logged as strings in got so
 * their order can be asserted.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.douyinapi.AwDYEntryActivity;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import api.AccountSwitchApi;
import api.ConfigApi;
import api.LoginApi;
import api.SendCodeResult;
import app.dialog.SplashAdController;
import d1.ApiConfig;
import lifecycle.SdkActivityLifecycle;
import sdk.facade.AwSdkFacade;

/** The platform calls. */
public class PlatformTest extends SdkTestBase {
    final ArrayList<String> got = new ArrayList<>();

    /**
     * Pops the next started activity intent, or null when none was started, so each call consumes
     * exactly one.
     */
    Intent next() {
        return shadowOf(activity.getApplication()).getNextStartedActivity();
    }

    @Test
    public void share() throws Exception {
        install("com.tencent.mm");
        var bitmap = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
        // With an empty base URL none of the three share calls starts anything.
        ApiConfig.baseUrl = "";
        sdk.shareText(activity, "t", "d");
        sdk.weChatShareUrl(activity, "t", "d", "http://a", 0);
        sdk.weChatSharePicture(activity, bitmap, null, 0);
        assertNull(next());
        ApiConfig.baseUrl = backend.baseUrl();
        sdk.shareText(activity, "t", "d");
        // shareText starts a chooser whose wrapped intent carries the description as its text.
        assertEquals("d", next().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        for (int scene = 0; scene < 2; scene++) {
            sdk.weChatShareUrl(activity, "t", "d", "http://a", scene);
            Bundle wx = next().getExtras();
            // The scene argument reaches WeChat unchanged, checked here for 0 and 1.
            assertEquals(scene, wx.getInt("_wxapi_sendmessagetowx_req_scene"));
            assertEquals("http://a", wx.getString("_wxwebpageobject_webpageUrl"));
        }
        sdk.weChatSharePicture(activity, bitmap, "http://x", 1);
        assertNotNull(next().getByteArrayExtra("_wximageobject_imageData"));
        // A null bitmap with an empty URL leaves nothing to share, so no intent starts.
        sdk.weChatSharePicture(activity, null, "", 1);
        assertNull(next());
    }

    /**
     * The 100 ms idle lets shareDY start its activity before the intent is taken.
     */
    Intent shareDY(ArrayList<String> paths) {
        sdk.shareDY(paths, 0);
        idle(100);
        return next();
    }

    /**
     * Builds the Douyin entry activity from an answer intent and reports whether it finished at
     * once.
     */
    boolean finishes(Intent answer) {
        return Robolectric.buildActivity(AwDYEntryActivity.class, answer).create().get().isFinishing();
    }

    @Test
    public void shareDYAnswers() throws Exception {
        install("com.ss.android.ugc.aweme");
        var storage = "android.permission.WRITE_EXTERNAL_STORAGE";
        var paths = new ArrayList<>(Arrays.asList(File.createTempFile("dy_", ".png").getPath()));
        // Without the storage permission, the first share starts a permission request for it.
        assertArrayEquals(new String[]{storage}, shareDY(paths).getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        shadowOf(activity.getApplication()).grantPermissions(storage);
        paths.add("/none.png");
        // A path with no file behind it makes the share fail: the answer's activity finishes and a
        // send-fail toast shows.
        assertTrue(finishes(shareDY(paths)));
        assertTrue(toast().startsWith(string("aw_send_fail")));
        paths.remove(1);
        var answer = shareDY(paths);
        // After a good share, with the caller finished, handling the answer shows the success
        // toast and restarts the caller's activity class.
        activity.finish();
        assertTrue(finishes(answer));
        assertEquals(string("aw_share_success"), toast());
        assertEquals(activity.getClass().getName(), next().getComponent().getClassName());
    }

    @Test
    public void bindWeChat() throws Exception {
        SplashAdController.splashFinished = false;
        sdk.bindWeChat(got::add);
        // Before the splash ends, binding is refused with a wait toast.
        assertEquals(string("aw_please_wait_sdk_init"), toast());
        SplashAdController.splashFinished = true;
        LoginApi.login("", "", "", "", Constants.LoginType.LOGIN_VISITOR);
        waitFor(() -> AccountSwitchApi.isLoggedIn);
        // Without WeChat installed, the callback gets a string containing "authorize".
        sdk.bindWeChat(got::add);
        waitFor(() -> got.size() == 1);
        assertTrue(got.get(0).contains("authorize"));
        install("com.tencent.mm");
        backend.config().put("weixin_appid", "wx1");
        ConfigApi.requestConfig(false, null);
        waitFor(() -> "wx1".equals(Constants.WX_APP_ID));
        sdk.bindWeChat(got::add);
        assertEquals(1, next().getIntExtra("_wxapi_command_type", 0));
        // A SendAuth response with code c42 is sent back to this package. WXEntryActivity, built
        // from the resulting intent, passes the code on to the callback.
        var resp = new SendAuth.Resp();
        resp.code = "c42";
        var answer = new MMessageActV2.Args();
        answer.targetPkgName = activity.getPackageName();
        answer.bundle = new Bundle();
        resp.toBundle(answer.bundle);
        answer.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.send(activity, answer);
        Robolectric.buildActivity(WXEntryActivity.class, next()).create();
        waitFor(() -> got.size() == 2);
        assertTrue(got.get(1).contains("c42"));
        // The app id is removed so that later tests see the config without it.
        backend.config().remove("weixin_appid");
    }

    @Test
    public void ads() throws Exception {
        backend.config().getJSONObject("channel_ad").put("reward", "ad-r");
        ConfigApi.requestConfig(false, null);
        waitFor(() -> Constants.CONFIG_AD_IDS.containsKey("reward"));
        sdk.setAwAdListener(new AwAdListener() {
            public void initSuccess() { got.add("init"); }
            public void initFailed(String m) { got.add("initFail"); }
            public void loadSuccess() { got.add("load"); }
            public void loadFailed(String m) { got.add("loadFail"); }
            public void onVideoStart() { got.add("start"); }
            public void onRewardVerify() { got.add("reward"); }
            public void onVideoError(String m) { got.add("error"); }
        });
        // "other" has no configured ad id, so it fails to load. The reward ad inits, loads and
        // plays once, and a second show of the same ad reports a video error.
        sdk.loadAd(activity, "other");
        sdk.loadAd(activity, "reward");
        sdk.showAd(activity, "reward");
        sdk.showAd(activity, "reward");
        idle(100);
        assertEquals(Arrays.asList("loadFail", "init", "load", "start", "reward", "error"), got);
    }

    @Test
    public void exitDialog() {
        var listener = new ExitListener() {
            public void onExit() { got.add("exit"); }
            public void onCancel() { got.add("cancel"); }
        };
        // Each pass opens the dialog again and taps one choice, which shows that confirm maps to
        // onExit and cancel to onCancel.
        for (var choice : new String[]{"tv_exit_confirm", "tv_exit_cancel"}) {
            sdk.exit(activity, listener);
            idle(100);
            click(choice);
        }
        assertEquals(Arrays.asList("exit", "cancel"), got);
    }

    @Test
    public void deviceAndChannel() {
        assertFalse(sdk.isEmulator(activity));
        // A fingerprint of "generic" alone is enough to make isEmulator true.
        ShadowBuild.setFingerprint("generic");
        assertTrue(sdk.isEmulator(activity));
        var meta = activity.getApplicationInfo().metaData;
        meta.putString("AW_CHANNEL_ID", "c7");
        meta.putString("AW_CHANNEL_TYPE", "t3");
        // initialized is cleared so initApplication runs again and reads the new meta-data. The
        // channel id stays a fixed value, while the real one comes from AW_CHANNEL_ID.
        AwSdkFacade.initialized = false;
        sdk.initApplication(activity.getApplication());
        assertEquals("sdkaw", sdk.getChannelId());
        assertEquals("c7", sdk.getRealChannelId());
        assertEquals("t3", sdk.getChannelType());
    }

    @Test
    public void lifecycle() throws Exception {
        MMKVUtils.savePayIndent(new PayData());
        SendCodeResult.token = "t";
        sdk.onStart(activity);
        sdk.onResume(activity);
        // After 3400 ms the saved order has not been queried yet, but it is soon after, so the
        // query waits a little longer than that after resume.
        idle(3400);
        assertEquals(0, MMKVUtils.getPayIndent().getQueryNum());
        waitFor(() -> MMKVUtils.getPayIndent().getQueryNum() == 1);
        boolean before = SdkActivityLifecycle.isForeground();
        // Another activity in the foreground keeps the flag true, and stopping that activity
        // brings the flag back to its earlier value.
        var other = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(SdkActivityLifecycle.isForeground());
        other.pause().stop();
        assertEquals(before, SdkActivityLifecycle.isForeground());
        Constants.IS_WINDOW_FOCUS_CHANGED = false;
        // Any focus change, even a loss of focus, sets IS_WINDOW_FOCUS_CHANGED.
        sdk.onWindowFocusChanged(false);
        assertTrue(Constants.IS_WINDOW_FOCUS_CHANGED);
    }
}
