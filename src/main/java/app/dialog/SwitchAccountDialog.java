/*
 * Shows a confirm/cancel prompt for switching account. Confirm calls
 * AccountSwitchApi.switchAccount(1) and closes the prompt. The logo also carries a hidden gesture:
 * five taps within three seconds of the first tap toggle LogTool.isDebug. The tap counters live on
 * the instance, so each dialog opened through show starts counting from zero.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import api.AccountSwitchApi;
import base.CustomDialog;

import static com.beldano.sdk.util.ResourceUtil.getDrawableId;
import static com.beldano.sdk.util.ResourceUtil.getId;

public class SwitchAccountDialog {

    public CustomDialog dialog;

    public final Activity activity;
    public int clickCount = 0;

    public long lastClickTime = 0;

    public SwitchAccountDialog() {
        // Captured once at construction, so the dialog is built on whatever activity
        // AwSDK.mActivity held at that moment.
        activity = AwSDK.mActivity;
    }

    /**
     * 展示切换账号提示框
     */
    public static void show() {
        // The work goes through MainLooper instead of running on the calling thread.
        MainLooper.getInstance().post(() -> new SwitchAccountDialog().showDialog());
    }

    public final void showDialog() {
        dismiss();

        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_switch_account", SwitchAccountDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(getId(activity, "tv_cancel"), this::onCancelClick)
                .addViewOnClick(getId(activity, "tv_confirm"), this::onConfirmClick)
                .addViewOnClick(getId(activity, "switch_iv_logo"), this::onLogoTap)
                .build();
        dialog.show();

        ImageView logo = dialog.findViewById(getId(activity, "switch_iv_logo"));
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            logo.setVisibility(View.GONE);
        } else {
            logo.setImageDrawable(ContextCompat.getDrawable(activity, getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    private void onLogoTap(View view) {
        long currentTime = System.currentTimeMillis();

        // 检查是否在3秒内连续点击
        if (lastClickTime != 0 && currentTime - lastClickTime <= 3000) {
            clickCount++;
        } else {
            // 重置点击次数
            clickCount = 1;
            lastClickTime = currentTime;
        }

        if (clickCount == 5) {
            // Flips a static flag that is shared by all logging through LogTool, not just this
            // dialog.
            LogTool.isDebug = !LogTool.isDebug;
            Log.d(LogTool.TAG_PUBLIC, LogTool.isDebug ? "打开日志" : "关闭日志");
            // 重置计数和时间，准备下一次可能的连续点击计数
            clickCount = 0;
            lastClickTime = 0;
        }
    }

    private void onCancelClick(View view) {
        dismiss();
    }
    /**
     * Switches first and then closes the prompt, so the dialog stays open while switchAccount
     * runs.
     */
    private void onConfirmClick(View view) {
        AccountSwitchApi.switchAccount(1);
        dismiss();
    }

    public final void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
