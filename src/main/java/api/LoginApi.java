/*
 * Turns login and first phone-bind requests into a logged-in session. login and loginWithWeixin
 * build the params and share request, whose answer goes through UserCallback, so only answers
 * carrying user data reach onLoginAnswer. There, missing fields are filled from what was sent, and
 * a visitor who must bind a phone gets BindPhoneDialog instead of being logged in. bindPhone later
 * finishes such a login with the pending token.
 */
package api;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

import account.GameSession;
import app.dialog.BindPhoneDialog;
import base.ResultCallback;
import d1.ApiConfig;
import exception.ApiError;

/**
 * Login requests. A successful login hands the user to GameSession; a failed one shows the
 * backend's message.
 */
public class LoginApi {

    /**
     * Logs in with the given type (Constants.LoginType). Arguments the type does not use may be
     * null; pwd is already md5-encoded.
     */
    public static void login(String account, String pwd, String phone, String code, String loginType) {
        Map<String, String> params = new HashMap<>();
        // Null values, such as phone for a password login, are dropped by HttpManager.buildParams
        // and so are not sent at all.
        params.put("login_type", loginType);
        params.put("account", account);
        params.put("pwd", pwd);
        params.put("phone", phone);
        params.put("code", code);
        // account and pwd travel along so they can be stored on the user when the answer leaves
        // them out.
        request(params, loginType, account, pwd);
    }

    /**
     * Logs in with the auth code WeChat returned.
     */
    public static void loginWithWeixin(String wxCode) {
        Map<String, String> params = new HashMap<>();
        params.put("login_type", Constants.LoginType.LOGIN_WEIXIN);
        params.put("wx_code", wxCode);
        // There is no account or password to carry over, so onLoginAnswer fills only the type.
        request(params, Constants.LoginType.LOGIN_WEIXIN, null, null);
    }

    /**
     * First bind of a phone for a login that requires it: binds with the login's token, then
     * completes that login with the user the backend returns.
     */
    public static void bindPhone(String phone, String code, String token, ResultCallback<LoginResultBean> cb) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("code", code);
        // A token given here wins over SendCodeResult.token in buildParams, so the bind uses the
        // pending login's token.
        params.put("token", token);
        HttpManager.post(ApiConfig.baseUrl + "/user/bind_phone", params, LoginResultBean.class,
                new UserCallback() {
                    @Override
                    void onUser(LoginResultBean bean) {
                        LoginResultBean.DataBean user = bean.data;
                        // If the answer has no token, the token the bind was made with is kept, so
                        // the session still gets one.
                        if (Kits.Empty.check(user.token)) {
                            user.token = token;
                        }
                        GameSession.onLoginSuccess(user);
                        if (cb != null) {
                            cb.onSuccess(bean);
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        // With a callback, the caller handles the error; only without one does the
                        // base handling run.
                        if (cb != null) {
                            cb.onError(error);
                        } else {
                            super.onError(error);
                        }
                    }
                });
    }

    private static void request(Map<String, String> params, String loginType, String account, String pwd) {
        LogTool.d("login:" + loginType);
        HttpManager.post(ApiConfig.baseUrl + "/user/login", params, LoginResultBean.class,
                new UserCallback() {
                    @Override
                    void onUser(LoginResultBean bean) {
                        onLoginAnswer(bean.data, loginType, account, pwd);
                    }
                });
    }

    /**
     * Hands an answer with a user to onUser; one without is a data error.
     */
    private abstract static class UserCallback extends ResultCallback<LoginResultBean> {

        abstract void onUser(LoginResultBean bean);

        @Override
        public void onSuccess(LoginResultBean bean) {
            // Missing data becomes an error, so onUser can read bean.data without a null check.
            if (bean == null || bean.data == null) {
                onError(new ApiError(-1, ResourceUtil.getString("aw_data_error")));
            } else {
                onUser(bean);
            }
        }
    }

    /**
     * Fills what the answer may leave out (the saved account needs its type and password for a
     * later fast login), then either asks a visitor to bind a phone first or completes the login.
     */
    private static void onLoginAnswer(LoginResultBean.DataBean user, String loginType, String account, String pwd) {
        if (Kits.Empty.check(user.type)) {
            user.type = loginType;
        }
        if (Kits.Empty.check(user.account)) {
            user.account = account;
        }
        // The password is kept only if one was sent, so a WeChat login never gets a pwd from here.
        if (Kits.Empty.check(user.pwd) && !Kits.Empty.check(pwd)) {
            user.pwd = pwd;
        }
        if (Kits.Empty.check(user.show_account)) {
            user.show_account = user.account;
        }
        // If the activity is gone, the dialog cannot be shown, so the login completes without the
        // bind.
        if (needsFirstBind(user) && !ContextUtil.isDestroy(AwSDK.mActivity)) {
            new BindPhoneDialog().showDialog(true, user.token);
            return;
        }
        GameSession.onLoginSuccess(user);
    }

    /**
     * A visitor without a phone must bind one first when the config says so (is_bind_visitor).
     */
    private static boolean needsFirstBind(LoginResultBean.DataBean user) {
        // Example: type visitor with is_bind_mobile 0 and a saved switch_data.is_bind_visitor of 1
        // needs a bind. Any other type, a bound phone, or no saved config does not.
        if (!Constants.LoginType.LOGIN_VISITOR.equals(user.type) || user.is_bind_mobile == 1) {
            return false;
        }
        // Reads the config ConfigApi persisted, not the values in Constants.
        SdkConfigBean.DataBean config = MMKVUtils.getSdkConfig();
        return config != null && config.switch_data != null && config.switch_data.is_bind_visitor == 1;
    }
}
