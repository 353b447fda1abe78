/*
 * Exposes account actions to the float ball's web page: change password, bind phone, real-name
 * check, switch account and close the page. Each method logs the call and hands the work to a
 * dialog or to AccountSwitchApi. Switching account first dismisses FloatBallHelper's webDialog, so
 * the web page is gone before the switch runs.
 */
package x1;

import android.app.Activity;
import android.webkit.JavascriptInterface;

import com.beldano.sdk.Constants;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import api.AccountSwitchApi;
import app.dialog.AlterPasswordDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.RealNameAuthDialog;
import base.CustomDialog;

/**
 * Calls the float ball's web page makes as window.awsdk.*; JavaScript calls arrive on a binder
 * thread, so each action runs on the main looper.
 */
public class JsBridge {

    /**
     * @param activity the page's activity; the actions open their dialogs on AwSDK.mActivity
     */
    public JsBridge(Activity activity) {
    }

    @JavascriptInterface
    public void alterPassword() {
        LogTool.d("js", "alterPassword");
        MainLooper.getInstance().post(() -> new AlterPasswordDialog().showDialog());
    }

    @JavascriptInterface
    public void bindPhone() {
        LogTool.d("js", "bindPhone");
        MainLooper.getInstance().post(() -> new BindPhoneDialog().showBindDialog());
    }

    @JavascriptInterface
    public void realNameAuth() {
        LogTool.d("js", "realNameAuth");
        RealNameAuthDialog.launchAuthName(false, null);
    }

    @JavascriptInterface
    public void switchAccount() {
        LogTool.d("js", "switchAccount");
        MainLooper.getInstance().post(() -> {
            // Both steps run in one posted task, so the dismiss always happens just before the
            // switch on the main thread.
            closeDialog();
            AccountSwitchApi.switchAccount(Constants.LogoutType.SWITCH_ACCOUNT);
        });
    }

    @JavascriptInterface
    public void closeWebView() {
        LogTool.d("js", "closeWebView");
        MainLooper.getInstance().post(JsBridge::closeDialog);
    }

    /**
     * Shared by switchAccount and closeWebView, which both call it from a task on the main looper;
     * it does nothing when no web dialog has been created.
     */
    private static void closeDialog() {
        CustomDialog dialog = FloatBallHelper.get().webDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
