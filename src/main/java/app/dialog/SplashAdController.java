/*
 * Decides at startup whether to show a full-screen splash advertisement from the stored SDK
 * config, and signals when the splash phase is over. checkSplash reads the config, may run
 * SdkInitializer, and then either shows the ad or marks the splash finished at once. A shown ad is
 * dismissed by the skip view or by a later showAdvertisement, and every dismissal sets
 * splashFinished and calls AccountSwitchApi.onSplashFinished through the dismiss listener. The
 * static flags are volatile so other threads see their updates; only splashFinished is written in
 * this class.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.SdkConfigBean.DataBean;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SplashTimingUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;
import config.AppConfig;
import h1.SdkInitializer;
import api.AccountSwitchApi;

public class SplashAdController {

    public static volatile boolean splashFinished = false;
    public static volatile boolean loginReady = false;
    public static volatile boolean paymentReady = false;
    public static volatile boolean initialized = false;
    public CustomDialog dialog;

    public static void checkSplash() {
        DataBean config = MMKVUtils.getSdkConfig();

        // Without a stored config nothing else runs; the user is told and RegainConfigDialog is
        // shown instead.
        if (config == null) {
            ToastUtil.toast(ResourceUtil.getString("aw_game_config_empty_hint"));
            RegainConfigDialog.show();
            return;
        }

        // Initialisation runs only with a non-empty configKey and a non-negative configIndex.
        if (!TextUtils.isEmpty(AppConfig.configKey) && AppConfig.configIndex>=0){
            SdkInitializer.init(AwSDK.mApplication);
        }

        DataBean.AdvBean advertisement = config.adv;

        // With no ad, or with is_show false, the splash ends immediately and sends the same signal
        // as the dismiss listener.
        if (advertisement != null && advertisement.is_show) {
            new SplashAdController().showAdvertisement(advertisement);
        } else {
            splashFinished = true;
            AccountSwitchApi.onSplashFinished();
        }
    }

    public void showAdvertisement(DataBean.AdvBean bean) {
        dismiss();
        Activity activity = AwSDK.mActivity;
        // A destroyed activity returns before any dialog is built.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_splash",
                SplashAdController.class.getName())
                .setWidth(WindowManager.LayoutParams.MATCH_PARENT)
                .setHeight(WindowManager.LayoutParams.MATCH_PARENT)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_skip"), this::onSkipClick)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_splash"), view -> {
                    // Tapping the ad records the app_open_adv event and starts the given package
                    // with the jump URL; the dialog stays open.
                    String url = bean.jump_url;
                    MMKVUtils.saveEventData("app_open_adv");
                    Kits.App.startApplication(activity, bean.package_name, url);
                })
                .build();

        dialog.show();
        // Every way the dialog closes runs this listener, so the finished signal is sent once for
        // each shown ad.
        dialog.setOnDismissListener(dialog -> {
            splashFinished = true;
            AccountSwitchApi.onSplashFinished();
        });
        ImageView imageView = dialog.findViewById(ResourceUtil.getId(activity, "iv_splash"));

        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        // Height divided by width, rounded to two decimals. For example, 2340x1080 gives 2.17,
        // which is at least 1.97 and loads img_full, while 1920x1080 gives 1.78 and loads
        // img_normal.
        double screenRatio = BigDecimalUtil.div(outMetrics.heightPixels, outMetrics.widthPixels, 2);
        if (screenRatio >= 1.97) {
            Glide.with(activity).load(bean.img_full).into(imageView);
        } else {
            Glide.with(activity).load(bean.img_normal).into(imageView);
        }

        // SplashTimingUtil gets the dialog and the skip view through static fields before send()
        // is called, and dismiss clears them again.
        SplashTimingUtil.mDialog = dialog;
        SplashTimingUtil.tvSkip = dialog.findViewById(ResourceUtil.getId(activity, "tv_skip"));
        SplashTimingUtil.send();
    }

    private void onSkipClick(View v) {
        dismiss();
    }

    /**
     * Does nothing before a dialog exists; otherwise dismissing it also fires the finished signal
     * set in showAdvertisement.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            SplashTimingUtil.tvSkip = null;
            SplashTimingUtil.mDialog = null;
        }
    }
}
