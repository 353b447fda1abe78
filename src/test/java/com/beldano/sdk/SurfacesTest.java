/*
 * Robolectric tests of the SDK's in-game surfaces, each one started by SdkTestBase and driven
 * against the local backend. They cover the float ball and its web dialog with the JS bridge,
 * notices and ranking banners after entering the game, forced and in-app version updates, the
 * service and agreement links on the login dialog, and the network hint shown while offline. The
 * tests change backend data (notices, rankings, latest version) as well as SDK statics. The After
 * step puts the backend data back because the servers are shared by all tests.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.tencent.mmkv.MMKV;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;

import api.AccountSwitchApi;
import app.dialog.NetworkHintDialog;
import app.dialog.NoticeDialog;
import app.dialog.UpdateDialog;
import b1.FloatBallManager;
import d1.ApiConfig;

/** The float ball, notices, update, service and agreement, network hint. */
public class SurfacesTest extends SdkTestBase {

    /** As a fresh install: no flow flags or saved data, singletons on this activity. */
    @After
    public void restore() throws Exception {
        // notices and rankings are private lists of the shared backend, so they are emptied by
        // reflection; otherwise the next test would be shown this test's notices.
        for (String list : new String[]{"notices", "rankings"}) {
            ((List<?>) field(backend, list)).clear();
        }
        // 1.0 is the backend's starting version; with force off, check_version reports no update
        // to any version at or above it.
        backend.setLatestVersion("1.0", false);
    }

    /**
     * Clicks in a given dialog rather than the latest one, for a dialog that now sits under
     * another.
     */
    void tap(Dialog d, String name) {
        d.findViewById(ResourceUtil.getId(activity, name)).performClick();
        idle(10);
    }

    String text(String name) {
        return this.<TextView>view(name).getText().toString();
    }

    /**
     * The last URL loaded into the float ball's current web view, read through its Robolectric
     * shadow.
     */
    static String loaded() {
        return shadowOf(FloatBallHelper.get().webView).getLastLoadedUrl();
    }

    @Test
    public void floatBallWebDialog() throws Exception {
        FloatBallHelper.isFullScreen = true;
        login();
        // 1600 ms of looper time lets the post-login steps run before the ball is shown.
        idle(1600);
        sdk.showFloatBall();
        idle(10);
        View ball = FloatBallHelper.get().floatBall;
        assertEquals(View.VISIBLE, ball.getVisibility());
        // A tap hides the ball and opens the user centre page; its URL carries the login token,
        // bottom gravity, standard 1 and version name 2.8.4.
        ball.performClick();
        assertEquals(View.GONE, ball.getVisibility());
        assertEquals(backend.baseUrl() + "/page/user_center?token=" + api.SendCodeResult.token
                + "&gravity=bottom&standard=1&version_name=2.8.4", loaded());
        WebView web = FloatBallHelper.get().webView;
        int height = web.getLayoutParams().height;
        // The full-screen button must change the web view's layout height.
        click("iv_full_screen");
        assertNotEquals(height, web.getLayoutParams().height);
        // The object registered under the JS name awsdk is called directly, as the page's script
        // would call it; each call must bring up its own dialog (old password, then bind phone).
        x1.JsBridge page = (x1.JsBridge) shadowOf(web).getJavascriptInterface("awsdk");
        page.alterPassword();
        waitForDialog("et_old_pw");
        page.bindPhone();
        waitForDialog("tv_bind");
        // Closing from the page hides the web dialog and shows the ball again.
        page.closeWebView();
        idle(10);
        assertFalse(FloatBallHelper.get().webDialog.isShowing());
        assertEquals(View.VISIBLE, ball.getVisibility());
        sdk.hintFloatBall();
        idle(10);
        assertEquals(View.GONE, ball.getVisibility());
        sdk.showWebViewDialog("kefu");
        idle(10);
        assertTrue(loaded().startsWith(backend.baseUrl() + "/page/kefu?token="));

        // After onDestroy the web view is destroyed, so the next tap on the ball must show a
        // dialog with a new web view rather than reuse the old one.
        sdk.onDestroy(activity);
        idle(10);
        assertTrue(shadowOf(web).wasDestroyCalled());
        sdk.showFloatBall();
        idle(10);
        FloatBallHelper.get().floatBall.performClick();
        assertTrue(FloatBallHelper.get().webDialog.isShowing());
        assertNotSame(web, FloatBallHelper.get().webView);
    }

    @Test
    public void noticesThenBanners() throws Exception {
        // addNotice returns the stored notice, so removing freq here changes what the backend
        // answers; the other notices keep EVERY_TIME, or ONCE_PER_DAY for i1.
        backend.addNotice("TEXT", "t0", "no freq").remove("freq");
        backend.addNotice("TEXT", "t1", "first");
        backend.addNotice("TEXT", "t2", "skipped");
        backend.addNotice("IMAGE", "i0", "").remove("freq");
        backend.addNotice("IMAGE", "i1", "").put("freq", "ONCE_PER_DAY");
        backend.addRanking(backend.baseUrl() + "/page/rank");
        login();
        sdk.enterGameMain();
        waitForDialog("tv_exit");
        assertEquals("no freq", text("tv_msg"));
        click("tv_exit");
        // Exiting the first notice brings up the next; waitFor rereads tv_msg until it shows
        // "first".
        waitFor(() -> "first".equals(text("tv_msg")));
        click("iv_select");
        click("tv_exit");
        // No text dialog is awaited for t2: after t1 the next dialog awaited holds iv_rank, and
        // three closes later the dialog with tv_bind is awaited.
        waitForDialog("iv_rank");
        click("iv_close");
        click("iv_close");
        click("iv_close");
        waitForDialog("tv_bind");
        // A close-server notice is added and isGameRunning is cleared before the game is entered a
        // second time; the dialog that follows must carry the close-server title.
        backend.addNotice("CLOSESERVER", "", "closed");
        NoticeDialog.isGameRunning = false;
        sdk.enterGameMain();
        waitForDialog("tv_exit");
        assertEquals(string("aw_close_server_notice"), text("tv_title"));
    }

    @Test
    public void versionUpdate() throws Exception {
        // Version 9 with force on: check_version answers update_type 2 and the URL
        // /download/game_9.apk.
        backend.setLatestVersion("9", true);
        login();
        ApiConfig.baseUrl = "http://127.0.0.1:1";
        waitForDialog("tv_regain");
        ApiConfig.baseUrl = backend.baseUrl();
        click("tv_regain");
        waitForDialog("tv_update");
        // A forced update hides the cancel button.
        assertEquals(View.GONE, view("tv_cancel").getVisibility());
        click("tv_update");
        // With browser download, tv_update starts an activity whose data is the update URL.
        assertEquals(backend.baseUrl() + "/download/game_9.apk", shadowOf(activity).getNextStartedActivity().getDataString());
        click("iv_hint_msg");
        click("tv_copy");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text must hold the IMEI followed by a line break.
        assertTrue(cm.getPrimaryClip().getItemAt(0).getText().toString().contains(Constants.IMEI + "\n"));
        click("iv_close");

        // In-app download instead: the package is saved as game_9_9.apk under awsdk/download on
        // mounted external storage, which is why the write permission is granted next.
        UpdateDialog.useBrowserDownload = false;
        String apk = Environment.getExternalStorageDirectory() + "/awsdk/download/game_9_9.apk";
        shadowOf(activity.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // checkVersion is called again to bring the update dialog back, and 600 ms of looper time
        // passes before update is tapped.
        api.AccountSwitcher.checkVersion();
        waitForDialog("tv_update");
        idle(600);
        click("tv_update");
        // APK_FILE_PATH takes the saved file's path, and the DownloadDbHelper record for that file
        // must then show a progress equal to its size.
        waitFor(() -> apk.equals(InstallApkUtil.APK_FILE_PATH));
        var got = new DownloadDbHelper(activity).findProgressByFileName("game_9_9.apk");
        assertTrue(got.getProgress() > 0 && got.getSize() == got.getProgress());
        // Without install permission the SDK first opens the unknown-sources settings; once the
        // package manager allows installs, the result code -1 (RESULT_OK) leads to an install
        // intent with the APK MIME type.
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        sdk.onActivityResult(InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP, -1, null);
        assertEquals("application/vnd.android.package-archive", shadowOf(activity).getNextStartedActivity().getType());
    }

    @Test
    public void serviceAndAgreement() throws Exception {
        // Before login the login dialog is the latest; its service button opens a dialog that
        // shows the QQ number from the backend config, 800012345.
        sdk.startLogin();
        waitForDialog("tv_service");
        Dialog login = dialog();
        click("tv_service");
        assertEquals("800012345", text("tv_qq_number"));
        // tap goes to the login dialog, which now sits under the service dialog; the agreement web
        // view must load Constants.AGREEMENT_URL.
        tap(login, "tv_service_agreement");
        assertEquals(Constants.AGREEMENT_URL, shadowOf((WebView) view("webView")).getLastLoadedUrl());
        // With no service data and an empty privacy URL, the same buttons only show toasts.
        Constants.KEFU_BEAN = null;
        Constants.PRIVACY_URL = "";
        tap(login, "tv_service");
        assertEquals(string("aw_not_has_server_msg"), toast());
        tap(login, "tv_privacy");
        assertEquals(string("aw_url_empty"), toast());
    }

    @Test
    public void networkHintUntilOnline() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network, set later to bring the device online; a null active network
        // means offline.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.onStart(activity);
        waitForDialog("tv_regain");
        Dialog hint = dialog();
        // Retrying while offline shows the failure toast and leaves the hint up.
        click("tv_regain");
        assertEquals(string("aw_net_fail_hint"), toast());
        assertTrue(hint.isShowing());
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // Going online and then pausing does not close the hint by itself; after 600 ms of looper
        // time a retry does.
        sdk.onPause(activity);
        assertTrue(hint.isShowing());
        idle(600);
        click("tv_regain");
        assertFalse(hint.isShowing());

        // Offline when the game comes to the front, back online when it resumes from the settings.
        shadowOf(cm).setActiveNetworkInfo(null);
        sdk.onStart(activity);
        waitForDialog("tv_regain");
        hint = dialog();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        sdk.onResume(activity);
        assertFalse(hint.isShowing());
    }
}
