/*
 * Shows a blocking no-network dialog on the current SDK activity and closes it once connectivity
 * returns. The dialog lives in the static networkDialog, so show builds a fresh object for the
 * current activity. hide, through the shared instance, closes whichever dialog was built last. A
 * second show while one is visible does nothing. The back key is consumed, so the retry button is
 * the way out. It closes the dialog only when Kits.isNetConnected reports a connection and
 * otherwise shows a failure toast.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;

/**
 * 无网络弹窗
 */
public class NetworkHintDialog {

    /**
     * One shared instance, which closes the dialog. Each show builds the dialog on the activity
     * that AwSDK.mActivity holds then.
     */
    public static final NetworkHintDialog instance = new NetworkHintDialog();

    public final Activity activity;

    public volatile static CustomDialog networkDialog;

    public NetworkHintDialog() {
        // Captured once at construction, so later changes to AwSDK.mActivity do not affect this
        // object.
        this.activity = AwSDK.mActivity;
    }

    public static void hide() {
        instance.dismiss();
    }

    public static void show() {
        new NetworkHintDialog().showDialog();
    }

    public final void showDialog() {
        if (networkDialog != null && networkDialog.isShowing()) return;
        networkDialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_network_hint", NetworkHintDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_regain"), v -> onRegainClick(v))
                .build();
        networkDialog.show();
        networkDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        ImageView imageView = networkDialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    public void dismiss() {
        if (networkDialog != null) {
            networkDialog.dismiss();
        }
    }

    private void onRegainClick(View v) {
        if (ClickUtils.isFastClick()) return;
        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(ResourceUtil.getString("aw_net_fail_hint"));
        } else {
            dismiss();
        }
    }
}
