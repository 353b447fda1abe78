/*
 * Runs the bind-phone dialog in two modes. With isFirstBind false (showBindDialog, used by
 * checkBindPhone), the user can close the dialog, and the bind goes through AccountSwitcher with
 * the stored token; afterwards the local user is marked as bound. With isFirstBind true, the
 * caller's token goes to LoginApi, the close icon is hidden, back is swallowed and a first-bind
 * hint is shown. showDialog must run first, because sendVerifyCode and bindPhone read the
 * EditTexts it caches.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.LoginApi;
import api.AccountSwitcher;
import base.CustomDialog;
import base.ResultCallback;
import api.SendCodeResult;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;
import exception.ApiError;

import java.util.Date;

public class BindPhoneDialog {
    public final Activity activity = AwSDK.mActivity;
    public CustomDialog dialog;
    public SendVerifyCodeUtil verifySender;
    public EditText phoneEdit;
    public EditText verifyEdit;

    /**
     * Static settings read by checkBindPhone. checkEnabled false turns the prompt off. newUserDays
     * is the least number of whole days since registration before the prompt appears.
     */
    public static boolean checkEnabled;
    public static int newUserDays;

    public void showBindDialog() {
        showDialog(false, null);
    }

    public static void checkBindPhone() {
        if (!checkEnabled) {
            return;
        }

        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        if (user == null) {
            return;
        }
        // Users already bound (is_bind_mobile 1) are not prompted.
        if (user.is_bind_mobile == 1) {
            return;
        }

        String type = user.type;
        // Only LOGIN_WEIXIN and LOGIN_VISITOR users are prompted; type must be non-null at this
        // point.
        if (!type.equals("LOGIN_WEIXIN") && !type.equals("LOGIN_VISITOR")) {
            return;
        }

        int days = newUserDays;
        long lastEnterTime = MMKVUtils.getLastEnterGameTime();
        // Limits the prompt to once per day, because the stored time is only written when the
        // dialog is actually shown.
        if (Kits.isToday(new Date(lastEnterTime))) {
            return;
        }
        long now = System.currentTimeMillis();
        long regTime = user.new_game_user_regtime;
        // 距注册的天数（注册时间以秒为单位）
        long diff = (now / 1000 - regTime) / 86400;
        if (diff >= days) {
            // Recorded before showing, so a second call on the same day returns at the isToday
            // check.
            MMKVUtils.setLastEnterGameTime(System.currentTimeMillis());
            new BindPhoneDialog().showBindDialog();
        }
    }

    public void showDialog(boolean isFirstBind, String token) {
        dismissDialog();

        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_bind_phone", BindPhoneDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_send"), v -> onSendCodeClick(isFirstBind, v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_bind"), v -> onBindClick(isFirstBind, token, v))
                .build();
        dialog.show();

        phoneEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView sendView = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // The helper wraps tv_send; its send() is only called after the server accepts a code
        // request.
        verifySender = new SendVerifyCodeUtil(sendView);

        if (isFirstBind) {
            TextView hintView = dialog.findViewById(ResourceUtil.getId(activity, "tv_hint"));
            hintView.setText(ResourceUtil.getString("aw_first_bind_phone_hint"));

            ImageView closeView = dialog.findViewById(ResourceUtil.getId(activity, "iv_close"));
            closeView.setVisibility(View.INVISIBLE);
            // Consuming back, together with the hidden close icon, leaves the server callbacks'
            // dismissDialog calls as the only way out in this mode.
            dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void onSendCodeClick(boolean isFirstBind, View v) {
        sendVerifyCode(isFirstBind);
    }

    private void onBindClick(boolean isFirstBind, String token, View v) {
        bindPhone(activity, isFirstBind, token);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Stops silently unless Kits.checkPhone accepts the number; isFirstBind is passed on to the
     * server call.
     */
    public final void sendVerifyCode(boolean isFirstBind) {
        String phone = phoneEdit.getText().toString();
        if (!Kits.checkPhone(phone)) {
            return;
        }

        AccountSwitcher.sendVerifyCode(activity, isFirstBind, phone, new ResultCallback<SendCodeResult>() {
            @Override
            public void onSuccess(SendCodeResult data) {
                super.onSuccess(data);
                verifySender.send();
                ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
                // An error of type 401 closes the dialog; other errors leave it open for another
                // try.
                if (error.getType() == 401) {
                    dismissDialog();
                }
            }
        });
    }

    public final void bindPhone(Activity activity, boolean isFirstBind, String token) {
        String phone = phoneEdit.getText().toString();
        String verifyCode = verifyEdit.getText().toString();
        // Both the phone number and the code must pass their Kits checks before any request is
        // made.
        if (!Kits.checkPhone(phone) || !Kits.checkVerifyCode(verifyCode)) {
            return;
        }

        if (isFirstBind) {
            // First-bind path: uses the caller's token and only closes the dialog on success,
            // without touching the stored user.
            LoginApi.bindPhone(phone, verifyCode, token, new ResultCallback<LoginResultBean>() {
                @Override
                public void onSuccess(LoginResultBean data) {
                    super.onSuccess(data);
                    dismissDialog();
                }
            });
        } else {
            // Normal path: setting the stored user's is_bind_mobile to 1 makes checkBindPhone stop
            // prompting, and the float ball web view is reloaded.
            AccountSwitcher.bindPhone(activity, phone, verifyCode, MMKVUtils.getToken(), new ResultCallback<SendCodeResult>() {
                @Override
                public void onSuccess(SendCodeResult data) {
                    super.onSuccess(data);
                    LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
                    if (user != null) {
                        user.is_bind_mobile = 1;
                        MMKVUtils.saveUserInfo(user);
                    }
                    ToastUtil.toast(ResourceUtil.getString("aw_bind_success"));
                    dismissDialog();
                    FloatBallHelper.get().webViewReLoad();
                }

                @Override
                public void onError(ApiError error) {
                    super.onError(error);
                    if (error.getType() == 401) {
                        dismissDialog();
                    }
                }
            });
        }
    }
}
