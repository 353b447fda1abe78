/*
 * Builds and shows the account-and-password login dialog, and wires its back, register,
 * show-password and login views to handlers in this class. show must run first, because it creates
 * the dialog and looks up the input and icon views that the click handlers read later. The
 * password field starts masked, and passwordVisible records which transformation is applied. Login
 * checks the account and password, then sends the account with an MD5 hash of the password through
 * LoginApi.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;
import api.LoginApi;

/**
 * 账号登录的二级弹窗
 */
public class AccountLoginDialog {

    /**
     * Replaced on every call to show, and null until the first one.
     */
    public CustomDialog dialog;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView showPasswordIcon;
    /**
     * Starts false, which matches the masked transformation that show applies.
     */
    public boolean passwordVisible;

    /**
     * Both transformations are shared singletons fetched once, so toggling only swaps which one is
     * set.
     */
    public final HideReturnsTransformationMethod showPasswordTransform;
    public final TransformationMethod hidePasswordTransform;

    public AccountLoginDialog() {
        showPasswordTransform = HideReturnsTransformationMethod.getInstance();
        hidePasswordTransform = PasswordTransformationMethod.getInstance();
    }

    // 切换密码的显示与隐藏
    private void togglePasswordVisibility(Activity activity, View v) {
        // The flag is flipped first so the transformation, icon and flag stay in step. For
        // example, false becomes true, which selects showPasswordTransform and the aw_icon_pw_show
        // drawable.
        passwordVisible = !passwordVisible;
        passwordInput.setTransformationMethod(passwordVisible ? showPasswordTransform : hidePasswordTransform);
        // Changing the transformation resets the cursor, so it is moved back to the end of the
        // text.
        passwordInput.setSelection(passwordInput.getText().length());
        showPasswordIcon.setImageResource(ResourceUtil.getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    public final void dismiss() {
        if (dialog != null) dialog.dismiss();
    }

    public void show(final Activity activity) {
        // Dismisses the dialog from any earlier show, so only one stays on screen.
        dismiss();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_account_login",
                AccountLoginDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_register"), v -> new RegisterDialog().showRegisterDialog(activity))
                .addViewOnClick(ResourceUtil.getId(activity, "iv_show"), v -> togglePasswordVisibility(activity, v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .build();
        dialog.show();

        // The views are looked up after dialog.show(), once the layout is attached.
        accountInput = dialog.findViewById(ResourceUtil.getId(activity, "et_account"));
        passwordInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        showPasswordIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        passwordInput.setTransformationMethod(hidePasswordTransform);
    }


    private void onLoginClick(View v) {

        String account = accountInput.getText().toString();
        String pw = passwordInput.getText().toString();

        // An empty account stops here with a toast and sends no request.
        if (Kits.Empty.check(account)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_account"));
            return;
        }

        // A login is sent only when Kits.checkPW accepts the password; otherwise nothing more
        // happens in this method.
        if (Kits.checkPW(pw)) {
            // Repeated taps inside ClickUtils' interval are logged and dropped, so one click sends
            // at most one login request.
            if (ClickUtils.isFastClick()) {
                LogTool.e("登录防爆点击");
                return;
            }
            // Only the MD5 hash of the password is passed on, never the raw text, with login type
            // LOGIN_USER.
            LoginApi.login(account, MD5Util.md5Encode(pw), null, null, "LOGIN_USER");
        }
    }

    private void onBackClick(View v) {
        dismiss();
    }
}
