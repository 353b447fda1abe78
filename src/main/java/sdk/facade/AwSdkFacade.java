/*
 * Connects a host game's Application and Activity callbacks to SDK-wide static state, and passes
 * game calls (login, pay, reporting, float ball, exit) on to helper classes. initApplication sets
 * up storage, the ad id lookup and the lifecycle listener once per process. initWithActivity runs
 * once, stores the activity and its decor view in AwSDK statics, and reads the app id and key from
 * meta-data. It then starts the network, plugin and tracking modules and schedules a config
 * request. Later calls depend on this shared static state. For example, pay stops at a
 * config-reload dialog while Constants.PAY_TYPE_LIST is empty.
 */
package sdk.facade;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AdvertisingIdUtil;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.CrashHandler;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.snail.antifake.jni.EmulatorDetectUtil;
import com.tencent.mmkv.MMKV;

import java.io.File;
import java.util.ArrayList;

import dialog.ExitDialog;
import app.dialog.PayDialog;
import app.dialog.PayIndentQueryDialog;
import app.dialog.RegainConfigDialog;

import api.AccountSwitcher;
import account.LaunchTracker;
import api.SendCodeResult;
import lifecycle.SdkActivityLifecycle;
import lifecycle.SystemUiObserver;
import report.GameDataReporter;
import douyin.DouYinApiHolder;
import plugin.PluginLoader;
import analytics.AnalyticsTracker;
import api.AccountSwitchApi;
import api.ConfigApi;
import api.HttpManager;
import api.WebViewJsInjector;

public class AwSdkFacade {

    /**
     * Both guards are static, so they hold across every facade instance, and no shown code resets
     * them to false.
     */
    public static volatile boolean initialized;
    public static volatile boolean activityAttached;
    /**
     * When customAppId is non-empty, initWithActivity replaces both APP_ID and APP_KEY with these
     * values. The values must therefore be set before that call.
     */
    public static String customAppId;
    public static String customAppKey;
    /**
     * Registered in initApplication and unregistered in onActivityDestroyed.
     */
    public final SdkActivityLifecycle lifecycleListener = new SdkActivityLifecycle();

    public void initApplication(Application mApplication) {
        // This runs before the initialized guard, so it happens on every call. On Android P and
        // later, each non-main process gets its own WebView data directory suffix, and WebView
        // requires this before it is first used in that process.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            String processName = Kits.Package.getProcessName(mApplication);
            if (!mApplication.getPackageName().equals(processName)) {
                WebView.setDataDirectorySuffix(processName);
            }
        }
        if (initialized) {
            return;
        }
        // The flag is set before the steps below, so if one of them throws, later calls still
        // return early and do not retry.
        initialized = true;
        // Stored first so the following steps, and the background lambda below, can read the
        // application from AwSDK.
        AwSDK.mApplication = mApplication;
        SdkEnvironment.initBase();
        SdkEnvironment.initExtras();
        SdkEnvironment.initServices();
        // MMKV has to be initialized before any MMKV read, such as the cached user info read in
        // checkLoginState.
        MMKV.initialize(mApplication);
        // The ad id is fetched on the network executor, off the main thread. Constants.ADID keeps
        // its previous value until this task finishes.
        AppExecutors.getInstance().networkIO().execute(() -> Constants.ADID = AdvertisingIdUtil.getGoogleAdId(AwSDK.mApplication));
        mApplication.registerActivityLifecycleCallbacks(lifecycleListener);
    }


    public void logout() {
        AccountSwitcher.logout(Constants.LogoutType.FROM_GAME);
    }

    public void showFloatBall() {
        // 展示浮球
        FloatBallHelper.isGameClose = false;
        FloatBallHelper.get().showFloatBall();
    }

    /**
     * When the logged-in flag is set and a cached user exists, that user is reported as a login
     * success with code 0. In every other case, including logged in with no cached user, the login
     * UI is posted to the main thread.
     */
    public void checkLoginState() {
        if (AccountSwitchApi.isLoggedIn) {
            LoginResultBean.DataBean userInfo = MMKVUtils.getUserInfo();
            if (userInfo != null) {
                SdkCallbackNotifier.notifyLoginResult(userInfo, 0);
                return;
            }
        }
        MainLooper.getInstance().post(AccountSwitchApi::showLogin);
    }

    public void onActivityResume(Activity activity) {
        SdkEnvironment.onResume(activity);
        AnalyticsTracker.onResume();
    }

    public boolean isEmulator(Activity activity) {
        return EmulatorDetectUtil.isEmulator(activity);
    }

    /**
     * The argument is turned into a URL first; an empty result shows no dialog.
     */
    public void showWebDialog(String web) {
        String url = FloatBallHelper.getUrl(web);
        if (!Kits.Empty.check(url)) {
            FloatBallHelper.get().showWebDialog(url);
        }
    }


    /**
     * Releases the reporter, analytics and float ball, then stops lifecycle callbacks for this
     * instance. Because initialized stays true, a later initApplication call does not register the
     * listener again.
     */
    public void onActivityDestroyed(Activity activity) {
        GameDataReporter.release();
        AnalyticsTracker.onDestroy();
        FloatBallHelper.get().finishFloatBall();
        try {
            Application mApplication = AwSDK.mApplication;
            if (null != mApplication) {
                mApplication.unregisterActivityLifecycleCallbacks(lifecycleListener);
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
    }

    public void onActivityStarted(Activity activity) {
        SystemBarUtil.hideAllBottomUIMenu(activity);
        SdkEnvironment.onStart(activity);
        // 3500 ms after each start, pending orders are queried, but only when SendCodeResult.token
        // is non-empty at that moment.
        MainLooper.getInstance().postDelayed(() -> {
            if (Kits.Empty.check(SendCodeResult.token)) {
                return;
            }
            PayIndentQueryDialog.queryPendingIndent();
        }, 3500);
    }

    /**
     * This hook and the next four have no body, so forwarding those callbacks does nothing.
     */
    public void onActivityCreated(Activity activity) {

    }

    public void onActivityRestarted(Activity activity) {

    }

    public void onActivityPaused(Activity activity) {

    }

    public void onActivitySaveInstanceState(Activity activity) {

    }

    public void onActivityStopped(Activity activity) {

    }


    /**
     * Listeners live in AwSDK statics. SdkCallbackNotifier reads them only when a posted callback
     * runs, so replacing a listener also changes where already-queued results go.
     */
    public void setLoginListener(LoginListener mLoginListener) {
        AwSDK.mLoginListener = mLoginListener;
    }

    public void setPayListener(PayListener mPayListener) {
        AwSDK.mPayListener = mPayListener;
    }


    /**
     * Runs once per process. initApplication is called from here as well, so a host that skipped
     * it still gets the application setup.
     */
    public void initWithActivity(Activity mActivity) {
        if (activityAttached) {
            return;
        }
        activityAttached = true;
        AwSDK.mActivity = mActivity;
        AwSDK.parentLayout = (ViewGroup) mActivity.getWindow().getDecorView();
        initApplication(mActivity.getApplication());
        // Orientation is read once here; a later rotation does not update it.
        Constants.IS_LANDSCAPE = Kits.isLandscapeScreen(mActivity);
        Constants.APP_ID = Kits.Package.getAppMetaData("AW_APP_ID");
        Constants.APP_KEY = Kits.Package.getAppMetaData("AW_APP_KEY");
        Constants.IS_SWITCH_IP = Kits.Package.getAppMetaData("AW_SWITCH_IP");
        // Example: with customAppId "123" and customAppKey left null, APP_ID becomes "123" and
        // APP_KEY becomes null, even though meta-data had a key.
        if (!TextUtils.isEmpty(customAppId)) {
            Constants.APP_ID = customAppId;
            Constants.APP_KEY = customAppKey;
        }
        LogTool.e("APP_ID:" + Constants.APP_ID + "，APP_KEY:" + Constants.APP_KEY
                + "，CHANNEL_ID:" + ChannelInfo.realChannelId + "，切换IP:" + Constants.IS_SWITCH_IP);
        SendCodeResult.init();
        CrashHandler.getInstance().init();
        DouYinApiHolder.init(mActivity);
        LaunchTracker.start();
        DeviceUtil.init(mActivity);
        PluginLoader.load(mActivity);
        HttpManager.init(mActivity);
        // On each system UI change, the bars are hidden again on the activity captured here, not
        // on the callback's argument.
        SystemUiObserver.observe(mActivity, activity -> SystemBarUtil.hideAllBottomUIMenu(mActivity));
        // The config request is sent 2500 ms after attach, so a pay call made earlier may still
        // find the pay type list empty.
        MainLooper.getInstance().postDelayed(() -> ConfigApi.requestConfig(false, null), 2500);
    }

    /**
     * Three outcomes, checked in order. An empty pay type list shows the config-reload dialog. A
     * positive needLogin returns without a dialog. Otherwise the pay dialog opens with payData.
     */
    public void pay(PayData payData) {
        if (Kits.Empty.check(Constants.PAY_TYPE_LIST)) {
            RegainConfigDialog.show();
            return;
        }
        if (AccountSwitchApi.needLogin()) {
            return;
        }
        // 调用支付
        new PayDialog().show(payData);
    }

    public void exit(Activity activity, ExitListener listener) {
        // Posting to the main looper lets callers on any thread open the dialog, which is always
        // built on the main thread.
        MainLooper.getInstance().post(() -> new ExitDialog().show(activity, listener));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The JS injector sees every result; only the unknown-sources install request code goes
        // further.
        WebViewJsInjector.onActivityResult(requestCode, resultCode, data);
        // The install proceeds only if the stored activity is alive, the APK path is non-empty and
        // the file passes the integrity check; otherwise it returns after logging or silently.
        if (requestCode == InstallApkUtil.CODE_APPLY_INSTALL_UNKNOWN_APP) {
            Activity mActivity = AwSDK.mActivity;
            if (ContextUtil.isDestroy(mActivity)) {
                LogTool.e("activity is null!!!");
                return;
            }
            String apk_file_path = InstallApkUtil.APK_FILE_PATH;
            if (Kits.Empty.check(apk_file_path)) {
                LogTool.e("apk_file_path is null!!!");
                return;
            }
            //判断apk文件是否损坏
            if (!InstallApkUtil.apkIsIntact(mActivity, apk_file_path)) {
                return;
            }

            File file = new File(apk_file_path);
            // From Android O on, installing from unknown sources needs a per-app permission the
            // user may have refused. Older versions have no such check, so the APK is installed
            // directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (mActivity.getPackageManager().canRequestPackageInstalls()) {
                    //执行安装Apk Activity
                    InstallApkUtil.installApk(mActivity, file);
                } else {
                    LogTool.e("没有安装未知来源应用权限");
                }
            } else {
                InstallApkUtil.installApk(mActivity, file);
            }
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        // The flag is set on both focus gain and focus loss; the bars are hidden only on gain.
        Constants.IS_WINDOW_FOCUS_CHANGED = true;
        if (hasFocus) {
            AnalyticsTracker.onWindowFocus();
            SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        }
    }

    public void reportAd(AdReportData data) {
        // When ad reporting is disabled by config, the report is dropped without any callback.
        if (ConfigApi.adReportEnabled) {
            GameDataReporter.reportAd(data);
        }
    }

    public void reportGameData(GameReportData data) {
        // The caller's object is changed in place. Example: serverId "s1" and roleId "r9" are both
        // sent as "" when clearRoleInfo is true.
        if (ConfigApi.clearRoleInfo) {
            data.serverId = "";
            data.roleId = "";
        }
        GameDataReporter.reportGameData(data);
    }

    public void saveUserGameData(String userGameData) {
        GameDataReporter.saveUserGameData(userGameData);
    }

    public void setGameUserDataCallback(GameUserDataCallback gameUserDataCallback) {
        // The callback is stored before the request so the reply can reach it. A later call
        // replaces the callback for any request still pending.
        AwSDK.gameUserDataCallback = gameUserDataCallback;
        GameDataReporter.requestGameUserData();
    }

    public void reportKeyValue(String key, String value) {
        GameDataReporter.reportKeyValue(key, value);
    }

    public void requestGameConfig(String key, GameConfigDataCallback gameConfigDataCallback) {
        // Only one config callback is held, so overlapping requests deliver to whichever callback
        // was set last.
        AwSDK.gameConfigDataCallback = gameConfigDataCallback;
        GameDataReporter.requestGameConfig(key);
    }

    public void hideFloatBall() {
        // The flag is set here and cleared in showFloatBall.
        FloatBallHelper.isGameClose = true;
        FloatBallHelper.get().hideFloatBall();
    }

    public void requestPermissions(ArrayList<String> paths, int mode) {
        // Requests are ignored unless DouYinApiHolder.enabled is true.
        if (DouYinApiHolder.enabled) {
            DouYinApiHolder.requestPermissions(paths, mode);
        }
    }

    public void onNewIntent(Intent intent) {

    }

}
