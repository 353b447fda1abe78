/*
 * Keeps the login state in static fields and owns the login screens. showLogin closes any open
 * screen and picks between the saved-accounts and the plain login screen, deferring itself through
 * SplashAdController until onSplashFinished. needLogin and isIntercepted gate actions on
 * isLoggedIn. switchAccount clears the token, tells the game, hides the float ball and reopens the
 * login unless the game logged out itself.
 */
package api;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.ui.activity.PhoneOneKeyLoginActivity;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import app.dialog.AccountLoginDialog;
import app.dialog.FastLoginDialog;
import app.dialog.LoginDialog;
import app.dialog.RegisterDialog;
import app.dialog.SplashAdController;
import base.CustomDialog;
import sdk.facade.SdkCallbackNotifier;

/**
 * Login state and the login UI: which login screen to show, logout and account switch.
 */
public class AccountSwitchApi {

    /**
     * The one login flag: true once a login has succeeded, false after a logout or an expired
     * token.
     */
    public static volatile boolean isLoggedIn;

    /**
     * Set by a logout or an account switch; it lasts until the next login succeeds.
     */
    private static volatile boolean switching;

    /**
     * The open login screen, kept so dismissLogin can close it; null when none is open.
     */
    private static LoginDialog loginDialog;
    private static FastLoginDialog fastLoginDialog;

    /**
     * Shows the saved-accounts screen when accounts are saved and the config allows it, else the
     * login screen. Before the SDK is ready the request is remembered and served by
     * onSplashFinished. Runs on the main thread.
     */
    public static void showLogin() {
        if (!SplashAdController.splashFinished) {
            LogTool.w("SDK未就绪，登录待显示");
            // This flag is what onSplashFinished checks, so the request is served later instead of
            // lost.
            SplashAdController.loginReady = true;
            return;
        }
        Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            LogTool.e("activity is null!!!");
            return;
        }
        // Closing first keeps at most one login screen open, e.g. when switchAccount asks again
        // while one is still showing.
        dismissLogin();
        if (isFastLoginAllowed()) {
            fastLoginDialog = new FastLoginDialog();
            fastLoginDialog.show(activity);
        } else {
            loginDialog = new LoginDialog();
            loginDialog.show(activity);
        }
    }

    /**
     * Closes every login screen (login, saved accounts with its other-login screen, phone,
     * account, register), e.g. once a login has succeeded.
     */
    public static void dismissLogin() {
        if (loginDialog != null) {
            loginDialog.dismiss();
            loginDialog = null;
        }
        if (fastLoginDialog != null) {
            // The saved-accounts screen can have its other-login helper open on top, which needs
            // its own dismiss.
            if (fastLoginDialog.otherLoginHelper != null) {
                fastLoginDialog.otherLoginHelper.dismiss();
            }
            fastLoginDialog.dismissDialog();
            fastLoginDialog = null;
        }
        PhoneOneKeyLoginActivity.dismissPhoneLogin();
        CustomDialog.dismissShown(AccountLoginDialog.class.getName());
        CustomDialog.dismissShown(RegisterDialog.class.getName());
    }

    private static boolean isFastLoginAllowed() {
        if (Kits.Empty.check(MMKVUtils.getUserInfoList())) {
            return false;
        }
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        // A missing config or switch section allows the saved-accounts screen; only an
        // is_fast_login other than 1 turns it off.
        return config == null || config.switch_data == null || config.switch_data.is_fast_login == 1;
    }

    /**
     * Called once the splash (or its absence) is over: shows the login the game already asked
     * for.
     */
    public static void onSplashFinished() {
        // Skipped when a login already succeeded during the splash, or when the game never asked.
        if (SplashAdController.loginReady && !isLoggedIn) {
            MainLooper.getInstance().post(AccountSwitchApi::showLogin);
        }
    }

    /**
     * @return true when nobody is logged in; the login screen is shown then
     */
    public static boolean needLogin() {
        if (isLoggedIn) {
            return false;
        }
        // Posted so showLogin runs on the main looper whatever thread calls this.
        MainLooper.getInstance().post(AccountSwitchApi::showLogin);
        return true;
    }

    /**
     * @return true when an account action must stop because nobody is logged in (toasts why)
     */
    public static boolean isIntercepted() {
        if (isLoggedIn) {
            return false;
        }
        ToastUtil.toast(ResourceUtil.getString("aw_login_first"));
        return true;
    }

    /**
     * @return true between a logout or account switch and the next successful login
     */
    public static boolean isSwitching() {
        // switching is not reset in this class; combining it with !isLoggedIn makes the answer
        // false as soon as a login sets the flag.
        return switching && !isLoggedIn;
    }

    /**
     * Logs the current account out: clears the session, hides the float ball, tells the game
     * (onLogout with the type) and shows the login again unless the game itself logged out.
     *
     * @param logoutType one of {@link Constants.LogoutType}
     */
    public static void switchAccount(int logoutType) {
        LogTool.w("switchAccount type:" + logoutType);
        switching = true;
        // The session is cleared before the game hears onLogout, so the old token is already gone
        // during its callback.
        clearSession();
        SdkCallbackNotifier.notifyLoginResult(null, logoutType);
        MainLooper.getInstance().post(() -> {
            FloatBallHelper.get().hideFloatBall();
            // FROM_GAME means the game asked for the logout itself; every other type brings the
            // login back.
            if (logoutType != Constants.LogoutType.FROM_GAME) {
                showLogin();
            }
        });
    }

    /**
     * Forgets the login token (stored and in memory); the saved accounts stay.
     */
    public static void clearSession() {
        isLoggedIn = false;
        // Saved user info and the account list stay, so the next showLogin can still offer the
        // saved-accounts screen.
        SendCodeResult.token = "";
        MMKVUtils.saveToken("");
    }
}
