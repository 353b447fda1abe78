/*
 * Runs the change-password dialog: three masked password fields, each with its own show/hide icon,
 * plus close, forgot-password and submit actions. showDialog builds the view, wires the click
 * handlers, then caches the fields and icons. It must therefore run before any toggle or
 * submitPassword, since those read the cached views. Each toggle flips its own boolean and hands
 * it to applyVisibility. submitPassword validates locally, sends the change through
 * AccountSwitcher and, on success, stores the returned user and closes the dialog.
 */
package app.dialog;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import api.AccountSwitcher;
import base.CustomDialog;
import base.ResultCallback;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

public class AlterPasswordDialog {

    /**
     * Taken from AwSDK.mActivity when the object is created, so the dialog belongs to whichever
     * activity was current at that moment.
     */
    public final Activity activity = AwSDK.mActivity;
    public CustomDialog dialog;
    public ImageView oldShowIcon, newShowIcon, againShowIcon;
    public EditText oldPwEdit, newPwEdit, againPwEdit;
    /**
     * false means masked, which matches the hideTransform that every field gets in showDialog.
     */
    public boolean oldVisible, newVisible, againVisible;
    public final HideReturnsTransformationMethod showTransform = HideReturnsTransformationMethod.getInstance();
    public final TransformationMethod hideTransform = PasswordTransformationMethod.getInstance();

    public void showDialog() {
        // Closes a dialog this object showed earlier, so it does not stack a second copy.
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_alter_pw", AlterPasswordDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_old_show"), this::toggleOldVisibility)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_new_show"), this::toggleNewVisibility)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_again_show"), this::toggleAgainVisibility)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_forget_pw"), v -> ForgetPasswordHelper.show())
                .addViewOnClick(ResourceUtil.getId(activity, "tv_alter"), this::onSubmitClick)
                .build();
        dialog.show();

        oldShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_old_show"));
        newShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_new_show"));
        againShowIcon = dialog.findViewById(ResourceUtil.getId(activity, "iv_again_show"));
        oldPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_old_pw"));
        newPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_new_pw"));
        againPwEdit = dialog.findViewById(ResourceUtil.getId(activity, "et_again_pw"));
        oldPwEdit.setTransformationMethod(hideTransform);
        newPwEdit.setTransformationMethod(hideTransform);
        againPwEdit.setTransformationMethod(hideTransform);
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    private void toggleOldVisibility(View v) {
        // Each press flips the flag; two presses return the field to masked.
        oldVisible = !oldVisible;
        applyVisibility(oldPwEdit, oldVisible, oldShowIcon);
    }

    private void toggleNewVisibility(View v) {
        newVisible = !newVisible;
        applyVisibility(newPwEdit, newVisible, newShowIcon);
    }

    private void toggleAgainVisibility(View v) {
        againVisible = !againVisible;
        applyVisibility(againPwEdit, againVisible, againShowIcon);
    }

    /**
     * Swapping the transformation method re-sets the displayed text, so the caret is moved back to
     * the end. The null checks let this run even if a view was not found in the layout.
     */
    public final void applyVisibility(EditText editText, boolean visible, ImageView showIcon) {
        if (editText != null) {
            editText.setTransformationMethod(visible ? showTransform : hideTransform);
            editText.setSelection(editText.getText().length());
        }
        if (showIcon != null) {
            showIcon.setImageResource(ResourceUtil.getDrawableId(activity, visible ? "aw_icon_pw_show" : "aw_icon_pw_hint"));
        }
    }

    private void onSubmitClick(View v) {
        submitPassword();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public final void submitPassword() {
        String oldPW = oldPwEdit.getText().toString();
        String newPW = newPwEdit.getText().toString();
        String againPW = againPwEdit.getText().toString();
        // Any password that fails Kits.checkPW stops here, with no toast from this method.
        if (!Kits.checkPW(oldPW) || !Kits.checkPW(newPW) || !Kits.checkPW(againPW)) {
            return;
        }
        // Only after all three pass is the new/again match checked.
        if (!newPW.equals(againPW)) {
            ToastUtil.toast(ResourceUtil.getString("aw_pw_disagree_hint"));
            return;
        }

        // againPW is sent to the server as well. Only onSuccess is overridden, so nothing here
        // closes the dialog when the change fails.
        AccountSwitcher.changePassword(activity, oldPW, newPW, againPW, new ResultCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean data) {
                super.onSuccess(data);
                // Replaces the stored user with the one returned; data is assumed non-null here.
                MMKVUtils.saveUserInfo(data.data);
                ToastUtil.toast(ResourceUtil.getString("aw_alter_pw_success"));
                dismissDialog();
            }
        });
    }
}
