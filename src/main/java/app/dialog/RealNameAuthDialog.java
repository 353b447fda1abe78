/*
 * Runs the real-name verification dialog and the gating around it. launchAuthName posts
 * checkRealName to the main looper on a fresh instance. checkRealName drops the request while the
 * splash is unfinished, an account switch is running or the user is already certified, and defers
 * to AwSDK.showAuthNameListener when one is set. Otherwise it fetches the red/white config to
 * choose bonus mode before calling showDialog. Pending payment and bonus state live in static
 * fields, so any instance's click handler sees the latest values, while the static dialogShowing
 * flag stops instances from stacking dialogs.
 */
package app.dialog;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import api.AccountSwitchApi;
import account.GameSession;
import api.AccountSwitcher;
import base.CustomDialog;
import base.ResultCallback;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import exception.ApiError;
import watcher.SimpleTextWatcher;

public class RealNameAuthDialog {
    public final Activity activity = AwSDK.mActivity;
    public CustomDialog dialog;
    /**
     * Static so it spans instances: set before the dialog is built and cleared by its dismiss
     * listener.
     */
    public static volatile boolean dialogShowing;

    public EditText idCardEdit;
    public EditText nameEdit;
    public ImageView idCardHintIcon;
    public ImageView nameHintIcon;
    public Drawable passIcon, errorIcon;

    public String idCardInput;
    public String nameInput;
    /**
     * The last name/ID pair the server rejected; submitting the same pair again is refused
     * locally.
     */
    public String lastIdCard;
    public String lastName;

    public static String authHint;
    /**
     * Written by showDialog when save is true and read by onCertifyClick, so the certify button
     * uses the values of the latest saved call.
     */
    public static PayHandData pendingPayData;
    public static boolean bonusAvailable;
    public static String bonusText;
    public static volatile boolean loginInProgress;
    /**
     * Set true when showDialog defers because launching is under way or an update dialog is
     * showing; cleared once the dialog goes ahead.
     */
    public static volatile boolean skipAuth;

    public static void launchAuthName(boolean res, PayHandData payHandData) {
        // Views must be built on the main thread, so the check is posted; each call uses a new
        // instance.
        MainLooper.getInstance().post(() -> new RealNameAuthDialog().checkRealName(res, payHandData));
    }

    public static void showAuthNameIfNeeded() {
        if (DialogFlags.skipAuthCheck) {
            return;
        }
        launchAuthName(false, null);
    }

    public final void checkRealName(boolean res, PayHandData payHandData) {
        if (!SplashAdController.splashFinished) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        if (AccountSwitchApi.isSwitching()) {
            return;
        }

        dismissDialog();
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        // is_cert "1" means already certified; a null user falls through and still gets the
        // dialog.
        if (user != null && user.is_cert.equals("1")) {
            ToastUtil.toast(ResourceUtil.getString("aw_is_real_name"));
            return;
        }
        // An external listener replaces the built-in dialog entirely.
        if (AwSDK.showAuthNameListener != null) {
            AwSDK.showAuthNameListener.showAuthName(true, res);
            return;
        }
        // name_auth_repacket 1 selects bonus mode with its message. Any other value, null data or
        // an error shows the plain dialog, so a failed config request never blocks verification.
        AccountSwitcher.getRedWhiteConfig(new ResultCallback<RedWhiteConfigBean>() {
            @Override
            public void onSuccess(RedWhiteConfigBean data) {
                if (data != null && data.data != null &&
                        data.data.name_auth_repacket == 1) {
                    showDialog(payHandData, true, data.data.name_auth_repacket_msg, true);
                } else {
                    showDialog(payHandData, false, "", true);
                }
            }

            @Override
            public void onError(ApiError error) {
                showDialog(payHandData, false, "", true);
            }
        });
    }

    public void showDialog(PayHandData payHandData, boolean hasBonus, String msg, boolean save) {
        // Logged on every call, even when the dialog is then deferred or already showing.
        MMKVUtils.saveEventData("app_realname_open");
        // save false reuses the static state from an earlier saved call.
        if (save) {
            pendingPayData = payHandData;
            bonusAvailable = hasBonus;
            bonusText = msg;
        }
        // The deferral checks come before dialogShowing, so a deferred request sets skipAuth even
        // while a dialog is up.
        if (LaunchState.launching) {
            skipAuth = true;
            return;
        }

        if (UpdateDialog.versionDialogShowing) {
            skipAuth = true;
            return;
        }
        if (dialogShowing) {
            LogTool.e("正在显示实名弹窗");
            return;
        }

        skipAuth = false;
        // skipAuth is already cleared, so a destroyed activity ends the request with no deferral
        // pending.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        // Set before building, so a second showDialog from another instance returns at the check
        // above.
        dialogShowing = true;

        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_auth_name", RealNameAuthDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_certification"), this::onCertifyClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)
                .build();

        dialog.show();
        // Back is consumed; within this class the dialog closes only through dismissDialog, after
        // a successful submit or an account switch.
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);
        dialog.setOnDismissListener(dialog -> dialogShowing = false);

        passIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_pass"));
        errorIcon = ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, "aw_icon_error"));

        TextView tv_msg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
        tv_msg.setText(Html.fromHtml(authHint));

        nameEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_name"));
        nameHintIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_name_hint"));
        nameEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String name = s.toString();
                if (Kits.Empty.check(name)) {
                    nameHintIcon.setVisibility(View.GONE);
                } else {
                    // Bullet, full stop and ideographic full stop are turned into the middle dot
                    // before Kits.checkName, so "A.B" is checked as "A·B". submitAuth applies the
                    // same replacements, so the icon matches what is sent. Empty text hides the
                    // icon.
                    name = name.replace("•", "·");
                    name = name.replace(".", "·");
                    name = name.replace("。", "·");
                    nameHintIcon.setVisibility(View.VISIBLE);
                    nameHintIcon.setImageDrawable(Kits.checkName(name) ? passIcon : errorIcon);
                }
            }
        });

        idCardEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_idcard"));
        idCardHintIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_idcard_hint"));
        idCardEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String idCard = s.toString();
                if (Kits.Empty.check(idCard)) {
                    idCardHintIcon.setVisibility(View.GONE);
                } else {
                    idCardHintIcon.setVisibility(View.VISIBLE);
                    // The live check passes false to Kits.checkIdCard, while submitAuth passes
                    // true.
                    idCardHintIcon.setImageDrawable(Kits.checkIdCard(idCard, false) ? passIcon : errorIcon);
                }
            }
        });

        TextView tv_auth_bonus = dialog.findViewById(ResourceUtil.getId(activity, "tv_auth_bonus"));
        tv_auth_bonus.setText(bonusText);
        // Visible only when bonusAvailable is set and bonusText is non-empty; the empty check runs
        // last and overrides.
        tv_auth_bonus.setVisibility(bonusAvailable ? View.VISIBLE : View.GONE);
        if (Kits.Empty.check(bonusText)) {
            tv_auth_bonus.setVisibility(View.GONE);
        }

        TextView tv_certification = dialog.findViewById(ResourceUtil.getId(activity, "tv_certification"));
        tv_certification.setText(ResourceUtil.getString(bonusAvailable ? "aw_get_bonus" : "aw_promptly_auth"));
        // While loginInProgress is set, the switch-account button is hidden.
        if (loginInProgress) {
            dialog.findViewById(ResourceUtil.getId(activity, "tv_switch_account")).setVisibility(View.GONE);
        }
    }

    /**
     * When both a gift code and a gift image URL are set, RetainGiftDialog is shown and this
     * dialog stays open. Otherwise the event is logged, the dialog is closed and switchAccount(3)
     * is called.
     */
    private void onSwitchAccountClick(View v) {
        if (!Kits.Empty.check(Constants.GIFT_CODE) && !Kits.Empty.check(Constants.GIFT_IMG_URL)) {
            RetainGiftDialog.show();
        } else {
            MMKVUtils.saveEventData("app_realname_switch");
            dismissDialog();
            AccountSwitchApi.switchAccount(3);
        }
    }

    private void onCertifyClick(View v) {
        submitAuth(pendingPayData, bonusAvailable);
    }

    public final void submitAuth(PayHandData payHandData, boolean hasBonus) {
        // Repeated taps inside the ClickUtils fast-click window are ignored.
        if (ClickUtils.isFastClick()) {
            return;
        }

        nameInput = nameEdit.getText().toString();
        idCardInput = idCardEdit.getText().toString();
        // Checks run in this order: both empty (message depends on bonus mode), name empty,
        // normalized name invalid, ID card invalid, then the pair that last failed. The ID check
        // returns without a toast of its own here.
        if (Kits.Empty.check(nameInput) && Kits.Empty.check(idCardInput)) {
            if (hasBonus) {
                ToastUtil.toast(ResourceUtil.getString("aw_real_hint_white_user"));
            } else {
                ToastUtil.toast(ResourceUtil.getString("aw_please_input_idcard_and_name"));
            }
            return;
        }
        if (Kits.Empty.check(nameInput)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        nameInput = nameInput.replace("•", "·");
        nameInput = nameInput.replace(".", "·");
        nameInput = nameInput.replace("。", "·");
        if (!Kits.checkName(nameInput)) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_input_name"));
            return;
        }
        if (!Kits.checkIdCard(idCardInput, true)) {
            return;
        }
        if (nameInput.equals(lastName) && idCardInput.equals(lastIdCard)) {
            ToastUtil.toast(ResourceUtil.getString("aw_auth_name_error_hint"));
            return;
        }
        MMKVUtils.saveEventData("app_realname_start");
        // Success closes the dialog first, and a null payload ends there. If
        // GameSession.checkAdultLimit returns true, this callback saves nothing and resumes no
        // payment. Otherwise auth info is saved, the web view reloaded, and a pending payment with
        // both data and listener is replayed through AccountSwitcher.pay.
        AccountSwitcher.applyAuthName(activity, nameInput, idCardInput, new ResultCallback<AuthNameBean>() {
            @Override
            public void onSuccess(AuthNameBean data) {
                super.onSuccess(data);
                dismissDialog();
                if (data == null || data.data == null) {
                    return;
                }
                // 检查防沉迷
                if (GameSession.checkAdultLimit(data.data.is_adult, data.data.left_play_time, data.data.msg, false)) {
                    return;
                }
                // 保存防沉迷信息
                GameSession.saveAuthInfo(data.data.is_adult, data.data.sex, data.data.age,
                        data.data.birth_date, data.data.left_play_time, data.data.msg);
                FloatBallHelper.get().webViewReLoad();
                ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                if (payHandData != null && payHandData.payData != null
                        && payHandData.listener != null) {
                    AccountSwitcher.pay(payHandData.payType, payHandData.payData,
                            payHandData.listener);
                }
            }

            @Override
            public void onError(ApiError error) {
                super.onError(error);
                // Remembering the failed pair makes an identical retry stop at the duplicate
                // check.
                lastName = nameInput;
                lastIdCard = idCardInput;
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
