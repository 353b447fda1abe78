/*
 * Logs in by phone number in one of two modes, a one-time code or a password, shown as tabs in one
 * dialog. showLoginDialog inflates the layout, stores every view in a field and opens on the code
 * tab. The click handlers read those fields, so showLoginDialog must run before any of them.
 * switchLoginTab keeps the tab buttons' selected state, their colours and the two input layouts in
 * step. onLoginClick reads the code button's selected state to decide which mode to submit.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SendVerifyCodeUtil;
import com.beldano.sdk.util.ToastUtil;

import api.LoginApi;
import base.CustomDialog;
import base.ResultCallback;
import api.SendCodeResult;
import api.AccountSwitcher;

/**
 * @des 手机登录
 */
public class PhoneLoginDialog {

    // 密码明文/密文切换
    public final HideReturnsTransformationMethod hideReturnsTransformationMethod = HideReturnsTransformationMethod.getInstance();
    /**
     * The shared masking instance is applied as the default, so the password field starts hidden.
     */
    public final TransformationMethod transformationMethod = PasswordTransformationMethod.getInstance();
    /**
     * Starts false, matching the masked field set up in showLoginDialog.
     */
    public boolean passwordVisible;//密码是否可见标识
    public CustomDialog dialog;
    public ImageView passwordToggle;//是否开启密码明文
    public EditText passwordInput;//输入密码
    public EditText phoneInput;
    public EditText verifyCodeInput;
    public SendVerifyCodeUtil verifyCodeSender;
    public Button verifyLoginButton;
    public Button passwordLoginButton;
    public RelativeLayout verifyLayout;
    public RelativeLayout passwordLayout;

    public void showLoginDialog(final Activity activity) {
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_phone_login", PhoneLoginDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_back"), this::onBackClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_agreement"), v -> AgreementDialog.showAgreement(activity, Constants.AGREEMENT_URL))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_privacy"), v -> AgreementDialog.showAgreement(activity, Constants.PRIVACY_URL))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_send"), v -> onSendClick(activity, v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_login"), this::onLoginClick)
                .addViewOnClick(ResourceUtil.getId(activity, "bt_verify_login"), v -> onVerifyTabClick(activity, v))
                .addViewOnClick(ResourceUtil.getId(activity, "bt_pd_login"), v -> onPasswordTabClick(activity, v))
                .addViewOnClick(ResourceUtil.getId(activity, "iv_show"), v -> onTogglePassword(activity, v))
                .build();
        dialog.show();
        TextView tvAnd = dialog.findViewById(ResourceUtil.getId(activity, "tv_and"));
        TextView tvPrivacy = dialog.findViewById(ResourceUtil.getId(activity, "tv_privacy"));
        // With no privacy URL configured, both the joining word and the privacy link are hidden.
        if (Kits.Empty.check(Constants.PRIVACY_URL)) {
            tvAnd.setVisibility(View.GONE);
            tvPrivacy.setVisibility(View.GONE);
        }
        phoneInput = dialog.findViewById(ResourceUtil.getId(activity, "et_phone"));
        verifyCodeInput = dialog.findViewById(ResourceUtil.getId(activity, "et_verify"));
        TextView tvSend = dialog.findViewById(ResourceUtil.getId(activity, "tv_send"));
        // The helper is bound to the send text view and is run only after a code request succeeds.
        verifyCodeSender = new SendVerifyCodeUtil(tvSend);
        passwordToggle = dialog.findViewById(ResourceUtil.getId(activity, "iv_show"));
        passwordInput = dialog.findViewById(ResourceUtil.getId(activity, "et_pw"));
        passwordInput.setTransformationMethod(transformationMethod);
        verifyLoginButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_verify_login"));
        passwordLoginButton = dialog.findViewById(ResourceUtil.getId(activity, "bt_pd_login"));
        verifyLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_verify_layout"));
        passwordLayout = dialog.findViewById(ResourceUtil.getId(activity, "rl_pw_layout"));
        // Opens on the code tab: code button selected in the theme colour, password button in
        // grey, code layout visible and password layout gone.
        switchLoginTab(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    /**
     * @Description 登录（验证码或密码）
     */
    private void onLoginClick(View v) {
        String phone = phoneInput.getText().toString();
        // A number that fails Kits.checkPhone ends the login here, before either mode is looked
        // at.
        if (!Kits.checkPhone(phone)) {
            return;
        }
        // The code button's selected flag alone picks the mode, which is why switchLoginTab always
        // sets both buttons.
        if (verifyLoginButton.isSelected()) {
            String code = verifyCodeInput.getText().toString();
            if (Kits.checkVerifyCode(code)) {
                // The fast-click check comes after validation, so only input that passed the
                // checks can reach the login call.
                if (ClickUtils.isFastClick()) {
                    LogTool.e("登录防爆点击");
                    return;
                }
                //手机号+验证码
                LoginApi.login(null, null, phone, code, "LOGIN_PHONE");
            }
        } else {
            String pwd = passwordInput.getText().toString();
            if (Kits.checkPW(pwd)) {
                if (ClickUtils.isFastClick()) {
                    LogTool.e("登录防爆点击");
                    return;
                }
                // The password is MD5-hashed before it is passed on. Password login sends the hash
                // with a null code, and code login sends a null password.
                pwd = MD5Util.md5Encode(pwd);
                LoginApi.login(null, pwd, phone, null, "LOGIN_PHONE_PWD");
            }
        }
    }

    /**
     * @Description TAB切换
     */
    private void onVerifyTabClick(final Activity activity, View v) {
        // Tapping the tab that is already selected does nothing.
        if (verifyLoginButton.isSelected()) {
            return;
        }
        switchLoginTab(activity, true, "aw_theme_color", false, "aw_color_5d5d5d", View.VISIBLE, View.GONE);
    }

    /**
     * @Description TAB切换
     */
    private void onPasswordTabClick(final Activity activity, View v) {
        if (passwordLoginButton.isSelected()) {
            return;
        }
        switchLoginTab(activity, false, "aw_color_5d5d5d", true, "aw_theme_color", View.GONE, View.VISIBLE);
    }

    /**
     * @Description 切换登录TAB
     */
    public void switchLoginTab(final Activity activity, boolean verifySelected,
                               String verifyColor, boolean passwordSelected, String passwordColor,
                               int vVisibility, int pVisibility) {
        // Callers pass matching pairs. The chosen tab gets selected, the theme colour and VISIBLE;
        // the other gets the grey colour and GONE. If both were selected, onLoginClick would treat
        // the login as code mode.
        verifyLoginButton.setSelected(verifySelected);
        verifyLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, verifyColor)));
        passwordLoginButton.setSelected(passwordSelected);
        passwordLoginButton.setTextColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, passwordColor)));
        verifyLayout.setVisibility(vVisibility);
        passwordLayout.setVisibility(pVisibility);
    }

    /**
     * @Description 密码是否可见
     */
    private void onTogglePassword(final Activity activity, View v) {
        passwordVisible = !passwordVisible;
        // Swapping the transformation method changes the masking without changing the text.
        passwordInput.setTransformationMethod(passwordVisible ? hideReturnsTransformationMethod : transformationMethod);
        // The cursor is put at the end of the text, so typing continues after the last character.
        passwordInput.setSelection(passwordInput.getText().length());
        // The icon follows the new state: the show icon when visible, the hint icon when masked.
        passwordToggle.setImageResource(ResourceUtil.getDrawableId(activity, passwordVisible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
    }

    /**
     * @Description 关闭
     */
    private void onBackClick(View v) {
        dismissDialog();
    }

    /**
     * @Description 发送验证码
     */
    private void onSendClick(Activity activity, View v) {
        sendVerifyCode(activity);
    }

    /**
     * @Description 发送验证码
     */
    public final void sendVerifyCode(Activity activity) {
        String phone = phoneInput.getText().toString();
        // A request is sent only for a number that passes checkPhone. "login" is passed as the
        // purpose of the code.
        if (Kits.checkPhone(phone)) {
            AccountSwitcher.sendVerifyCode(activity, phone, "login", new ResultCallback<SendCodeResult>() {
                @Override
                public void onSuccess(SendCodeResult result) {
                    super.onSuccess(result);
                    // The send helper runs only after the server accepts the request, so a failed
                    // request leaves the send button unchanged.
                    verifyCodeSender.send();
                    ToastUtil.toast(ResourceUtil.getString("aw_verify_is_send"));
                }
            });
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
