/*
 * Blocks the app until the SDK configuration has been fetched again. show posts to the main looper
 * and builds the dialog on a fresh instance. The only way out is the retry button, whose request
 * closes the dialog once it succeeds.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import api.ConfigApi;
import base.CustomDialog;
import base.ResultCallback;

/**
 * @des 重新获取SDK配置（配置获取失败时需要重新获取配置后才能操作）
 */
public class RegainConfigDialog {
    public final Activity activity;
    public CustomDialog dialog;

    public RegainConfigDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void show() {
        MainLooper.getInstance().post(() -> new RegainConfigDialog().showDialog());
    }

    public final void showDialog() {
        dismissDialog();
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_regain_sdk_config", RegainConfigDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_regain"), this::onRegainClick)
                .build();
        dialog.show();
        // The back key is consumed, so the dialog can't close without a successful fetch.
        dialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
    }

    /**@Description 重新获取配置*/
    private void onRegainClick(View view) {
        requestConfig();
    }

    public final void requestConfig() {
        // Only success dismisses the dialog. A failed request leaves it open so the player can tap
        // retry again.
        ConfigApi.requestConfig(true, new ResultCallback<SdkConfigBean>() {
            @Override
            public void onSuccess(SdkConfigBean sdkConfigBean) {
                dismissDialog();
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
