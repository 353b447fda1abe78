/*
 * Offers to retry the version check or to skip it. Retry closes the dialog, shows a progress
 * indicator and calls AccountSwitcher.checkVersion. Cancel closes it and calls
 * NoticeDialog.onAppResumed instead, so the notice flow goes on without the check.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import base.CustomDialog;
import api.AccountSwitcher;

/**
 * @des 重新检查版本更新弹窗
 */
public class RegainVersionDialog {
    public final Activity activity;
    public CustomDialog dialog;

    public RegainVersionDialog() {
        this.activity = AwSDK.mActivity;
    }

    public void showDialog() {
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_regain_version_check", RegainVersionDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_cancel"), this::onCancelClick)
                .build();
        dialog.show();
        // The back key is consumed, so the player has to pick one of the two buttons.
        dialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**
     * @Description 重新检查版本更新
     */
    private void onRegainClick(View v) {
        dismissDialog();
        // The progress indicator goes up before the check starts, covering the gap between closing
        // and the result.
        ProgressDialogUtil.getInstance().show(activity);
        AccountSwitcher.checkVersion();
    }

    /**
     * @Description 取消
     */
    private void onCancelClick(View v) {
        dismissDialog();
        // Skipping the check moves straight on to the notice step.
        NoticeDialog.onAppResumed();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
