/*
 * Shows a gift code and image to keep the player, with one button to take it and one to switch
 * accounts. show posts to the main looper, so a fresh instance builds the dialog on the UI thread.
 * Switching logs an event, closes this dialog and any real-name authentication dialog, and then
 * starts the account switch.
 */
package app.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import api.AccountSwitchApi;
import base.CustomDialog;

/**
 * @des 挽留礼包弹窗
 */
public class RetainGiftDialog {
    public final Activity activity;
    public CustomDialog dialog;

    public RetainGiftDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void show() {
        MainLooper.getInstance().post(() -> new RetainGiftDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_retain_gift", RetainGiftDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_receive_gift"), this::onReceiveGiftClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_switch_account"), this::onSwitchAccountClick)
                .build();
        // No key listener is set here, so unlike the payment and config dialogs, the back key can
        // close this one.
        dialog.show();
        TextView tvGiftCode = dialog.findViewById(ResourceUtil.getId(activity, "tv_gift_code"));
        // The code text and image URL come from Constants and are read each time the dialog is
        // shown.
        tvGiftCode.setText(Constants.GIFT_CODE);
        ImageView ivGiftCode = dialog.findViewById(ResourceUtil.getId(activity, "iv_gift_code"));
        Glide.with(activity).load(Constants.GIFT_IMG_URL).into(ivGiftCode);
    }

    /**
     * @Description 关闭弹窗
     */
    private void onReceiveGiftClick(View view) {
        // Taking the gift only closes the dialog; the code is already visible on screen.
        dismissDialog();
    }

    /**
     * @Description 切换账号
     */
    private void onSwitchAccountClick(View view) {
        MMKVUtils.saveEventData("app_realname_switch");
        dismissDialog();
        // The real-name dialog is closed by its class name through CustomDialog, so no reference
        // to it is needed here.
        CustomDialog.dismissShown(RealNameAuthDialog.class.getName());
        AccountSwitchApi.switchAccount(3);
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
