/*
 * Account registration dialog. It inflates the register layout and wires the back, agreement,
 * privacy, show-password and register buttons. On submit it checks the inputs and calls
 * LoginApi.login as a "LOGIN_USER" login with the password MD5-hashed. The input views are looked
 * up after show and kept in fields that the click handlers read, so showRegisterDialog must run
 * before any handler. Each call first dismisses the dialog this instance showed before.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ToastUtil;

import api.LoginApi;
import base.CustomDialog;

import static com.beldano.sdk.Constants.AGREEMENT_URL;
import static com.beldano.sdk.Constants.PRIVACY_URL;
import static com.beldano.sdk.util.MMKVUtils.saveEventData;
import static com.beldano.sdk.util.ResourceUtil.getDrawableId;
import static com.beldano.sdk.util.ResourceUtil.getId;
import static com.beldano.sdk.util.ResourceUtil.getString;

public class RegisterDialog {

    public CustomDialog dialog;
    public EditText accountInput;
    public EditText passwordInput;
    public ImageView passwordToggle;
    /**
     * Starts false, to match the hidden transformation that showRegisterDialog sets.
     */
    public boolean passwordVisible;

    /**
     * Both are shared platform singletons, fetched once for each RegisterDialog object.
     */
    public final HideReturnsTransformationMethod showPasswordMethod;
    public final TransformationMethod hidePasswordMethod;

    public RegisterDialog() {
        this.showPasswordMethod = HideReturnsTransformationMethod.getInstance();
        this.hidePasswordMethod = PasswordTransformationMethod.getInstance();
    }

    /**
     * The flag, the input's transformation and the icon change together, so they never disagree.
     * The selection is set after the swap because changing the transformation can move the cursor.
     */
    private void togglePasswordVisibility(Activity activity, View view) {
        // 切换密码可见状态
        passwordVisible = !passwordVisible;

        // 根据当前状态设置输入法的转换方式
        passwordInput.setTransformationMethod(passwordVisible ? showPasswordMethod : hidePasswordMethod);

        // 将光标移到末尾
        passwordInput.setSelection(passwordInput.getText().length());

        // 根据密码可见状态更新图标
        passwordToggle.setImageResource(getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    /**
     * 展示注册提示框
     */
    public void showRegisterDialog(Activity activity) {

        // Recorded each time the dialog is asked for, before any UI work.
        saveEventData("app_register_account");

        // Closes the dialog this object showed before, so repeated calls never stack two register
        // dialogs from one instance.
        dismissDialog();

        // 320 is in dp and setWidth converts it. The tag is this class's name, so
        // CustomDialog.dismissShown(RegisterDialog.class.getName()) can close the dialog from
        // elsewhere.
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_account_register", RegisterDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(getId(activity, "iv_back"), this::onCancelClick)
                .addViewOnClick(getId(activity, "tv_agreement"), v -> AgreementDialog.showAgreement(activity, AGREEMENT_URL))
                .addViewOnClick(getId(activity, "tv_privacy"), v -> AgreementDialog.showAgreement(activity, PRIVACY_URL))
                .addViewOnClick(getId(activity, "iv_show"), v -> togglePasswordVisibility(activity, v))
                .addViewOnClick(getId(activity, "tv_register"), this::onSubmitClick)
                .build();
        dialog.show();

        TextView tvAnd = dialog.findViewById(getId(activity, "tv_and"));
        TextView tvPrivacy = dialog.findViewById(getId(activity, "tv_privacy"));
        // With no privacy URL, both the privacy link and the "and" that joins it to the agreement
        // link are hidden, leaving only the agreement.
        if (Kits.Empty.check(PRIVACY_URL)) {
            tvAnd.setVisibility(View.GONE);
            tvPrivacy.setVisibility(View.GONE);
        }

        accountInput = dialog.findViewById(getId(activity, "et_account"));
        passwordInput = dialog.findViewById(getId(activity, "et_pw"));
        passwordToggle = dialog.findViewById(getId(activity, "iv_show"));

        // Starts masked, to match passwordVisible being false.
        passwordInput.setTransformationMethod(hidePasswordMethod);

    }

    private void onSubmitClick(View view) {
        String account = accountInput.getText().toString();
        String password = passwordInput.getText().toString();

        if (Kits.Empty.check(account)) {
            ToastUtil.toast(getString("aw_please_input_account"));
            return;
        }

        // Example: "abc" (3 characters) stops here, while "abcd" goes on.
        if (account.length() < 4) {
            ToastUtil.toast(getString("aw_account_lenght_hint"));
            return;
        }

        // Kits.checkPW decides whether the password is acceptable; when it returns false no login
        // is sent.
        if (Kits.checkPW(password)) {
            // Fast repeated taps are dropped only after the checks pass, so the first valid tap
            // sends and quick repeats do nothing.
            if (ClickUtils.isFastClick()) {
                LogTool.e("快速登录防爆点击");
                return;
            }
            // Only the MD5 hash of the password is passed on, and the dialog is not dismissed
            // here.
            LoginApi.login(account, MD5Util.md5Encode(password), null, null, "LOGIN_USER");
        }
    }

    private void onCancelClick(View view) {
        dismissDialog();
    }

    /**
     * Does nothing before the first showRegisterDialog; afterwards the field still holds the
     * dismissed dialog.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
