/*
 * Handles what comes after a login. onLoginSuccess first screens a certified minor out through
 * checkAdultLimit, then stores the token and user, sets the login flag, notifies the game and, on
 * the main looper, replaces the login screens with AlreadyLoginDialog. onLoginFinished runs the
 * follow-up: the game-data socket, the launch's single activation report, the version check and,
 * per the config strategy, the real-name prompt. saveAuthInfo writes a later real-name result onto
 * the stored user.
 */
package account;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountSwitchApi;
import api.SendCodeResult;
import app.dialog.AlreadyLoginDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.UpdateDialog;
import report.GameDataReporter;
import sdk.facade.SdkCallbackNotifier;

/**
 * The session after a login: saves it, tells the game, and runs the checks that follow a login.
 */
public class GameSession {

    /**
     * A login succeeded: a certified minor without play time left is refused; otherwise the
     * token and account are saved, the game is told, the login screen closes and
     * AlreadyLoginDialog shows (it calls {@link #onLoginFinished()} when it closes).
     */
    public static void onLoginSuccess(LoginResultBean.DataBean user) {
        if (user == null) {
            return;
        }
        // Only certified users are screened here; an uncertified minor passes and may get the
        // real-name prompt in onLoginFinished.
        if ("1".equals(user.is_cert)
                && checkAdultLimit(user.is_adult, user.left_play_time, user.msg, true)) {
            return;
        }
        // A null token is stored as an empty string rather than null.
        SendCodeResult.token = user.token == null ? "" : user.token;
        MMKVUtils.saveToken(SendCodeResult.token);
        MMKVUtils.saveUserInfo(user);
        // The flag and token are set before the game is notified, so the game's onLoginSuccess
        // already sees a logged-in SDK.
        AccountSwitchApi.isLoggedIn = true;
        SdkCallbackNotifier.notifyLoginResult(user, 1);
        MainLooper.getInstance().post(() -> {
            AccountSwitchApi.dismissLogin();
            Activity activity = AwSDK.mActivity;
            // Without an activity to host AlreadyLoginDialog its close never comes, so the float
            // ball and onLoginFinished are run here directly.
            if (ContextUtil.isDestroy(activity)) {
                FloatBallHelper.get().showFloatBall();
                onLoginFinished();
                return;
            }
            new AlreadyLoginDialog().showDialog(activity);
        });
    }

    /**
     * After the login hint: connects the game-data socket, sends the launch's activation,
     * checks for an update and, when the config's strategy covers login, asks an uncertified
     * player for the real name.
     */
    public static void onLoginFinished() {
        GameDataReporter.onLogin(SendCodeResult.token);
        // Does nothing after the first call per launch, so later logins in the same process send
        // no activation.
        LaunchTracker.reportActive();
        UpdateDialog.checkVersion();
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        String strategy = Constants.NAME_AUTH_STRATEGY;
        // Matched as a case-insensitive substring, so a strategy such as "Login,Pay" covers both
        // login and pay.
        if (user != null && !"1".equals(user.is_cert)
                && strategy != null && strategy.toLowerCase().contains("login")) {
            RealNameAuthDialog.launchAuthName(true, null);
        }
    }

    /**
     * Stores a real-name result on the saved user and tells the game (UserAuthListener).
     */
    public static void saveAuthInfo(int isAdult, int sex, int age, String birth, int leftPlayTime, String msg) {
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user != null) {
            // A stored result always counts as certified, whatever isAdult says.
            user.is_cert = "1";
            user.is_adult = isAdult;
            user.sex = sex;
            user.age = age;
            user.birth_date = birth;
            user.left_play_time = leftPlayTime;
            user.msg = msg;
            MMKVUtils.saveUserInfo(user);
        }
        // The game is told even when no user is saved; only the stored copy is skipped then.
        SdkCallbackNotifier.notifyUserAuth(isAdult, sex, age, birth);
    }

    /**
     * A minor (isAdult 0) without play time left is shown the hint (the game's
     * ShowIndulgeHintListener, else a toast) and logged out with SCREEN_TIME, which shows the
     * login again.
     *
     * @param fromLogin true when checked on a login answer, before the session is saved
     * @return true when the player is limited
     */
    public static boolean checkAdultLimit(int isAdult, int leftPlayTime, String msg, boolean fromLogin) {
        // Example: isAdult 1 is never limited; isAdult 0 with 600 left passes; isAdult 0 with 0 or
        // a negative value is limited.
        if (isAdult != 0 || leftPlayTime > 0) {
            return false;
        }
        LogTool.w("play time used up, fromLogin:" + fromLogin);
        // An empty server message falls back to the resource text aw_indulge_limit_hint.
        String hint = Kits.Empty.check(msg) ? ResourceUtil.getString("aw_indulge_limit_hint") : msg;
        ShowIndulgeHintListener listener = AwSDK.showIndulgeHintListener;
        if (listener != null) {
            // The game's listener runs on the main looper; the toast is used only when no listener
            // is set.
            MainLooper.getInstance().post(() -> listener.showIndulgeHint(leftPlayTime, hint));
        } else {
            ToastUtil.toast(hint);
        }
        // SCREEN_TIME is not FROM_GAME, so switchAccount shows the login again after clearing the
        // session.
        AccountSwitchApi.switchAccount(Constants.LogoutType.SCREEN_TIME);
        return true;
    }
}
