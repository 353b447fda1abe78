/*
 * Races the carrier's one-key token request against a timer of the same length: a token logs in
 * through LoginApi, while a carrier failure or the timer opens the phone login dialog instead.
 * Every outcome is posted to MainLooper and checks done first, so only the first one to arrive
 * acts and the rest return at once.
 */
package com.beldano.sdk.ui.activity;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.carrier.onekey.OneKeyLoginClient;

import api.LoginApi;
import app.dialog.PhoneLoginDialog;
import base.CustomDialog;

/**
 * Phone login: tries the carrier's one-key login first and falls back to the phone login dialog
 * (code or password) when the carrier answers no or not in time.
 */
public class PhoneOneKeyLoginActivity extends Activity {

    /**
     * Set by the first outcome (token, failure or timeout); later ones are ignored.
     */
    private boolean done;

    /**
     * Works on AwSDK.mActivity, not on this activity; done is never cleared, so after one outcome
     * a second call on the same instance ends silently whatever the carrier answers.
     */
    public void startLogin(int timeoutMs) {
        Activity activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            LogTool.e("activity is null!!!");
            return;
        }
        // Armed before the request so that a carrier that never answers still ends in the
        // fallback; after a token arrives this stays queued, then finds done set and does nothing.
        MainLooper.getInstance().postDelayed(() -> fallBack("timeout"), timeoutMs);
        new OneKeyLoginClient(activity, Constants.PHONE_ONE_KEY_SECRET).getLoginToken(timeoutMs,
                new OneKeyLoginClient.TokenListener() {
                    @Override
                    public void onTokenSuccess(String token) {
                        MainLooper.getInstance().post(() -> {
                            if (done) {
                                return;
                            }
                            done = true;
                            // Passes nulls for the other three arguments together with the carrier
                            // token and the one-key login type.
                            LoginApi.login(null, null, null, token, Constants.LoginType.LOGIN_ONEKEY);
                        });
                    }

                    @Override
                    public void onTokenFailed(int code, String msg) {
                        // The carrier's code and message only feed the warning log in fallBack.
                        MainLooper.getInstance().post(() -> fallBack(code + " " + msg));
                    }
                });
    }

    private void fallBack(String reason) {
        if (done) {
            return;
        }
        done = true;
        LogTool.w("一键登录不可用：" + reason);
        Activity activity = AwSDK.mActivity;
        if (!ContextUtil.isDestroy(activity)) {
            // Closes any phone login dialog already shown so that the fallback never stacks a
            // second one on top.
            dismissPhoneLogin();
            new PhoneLoginDialog().showLoginDialog(activity);
        }
    }

    /**
     * Closes the fallback phone login dialog, e.g. once logged in.
     */
    public static void dismissPhoneLogin() {
        CustomDialog.dismissShown(PhoneLoginDialog.class.getName());
    }
}
