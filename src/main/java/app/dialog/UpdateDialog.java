/*
 * Shows the update prompt for a version check result and runs either a browser download or an
 * in-app download with progress. showUpdateDialog throttles by notice_mode days, builds the dialog
 * and sets the button label from cached state. A click opens the browser or asks for storage
 * permission. startDownload then runs a DownloadManager while a one-second task reads the latest
 * ProgressBean and posts speed text to the main looper. Dismissal stops the download and polling
 * and shows the next pending dialog.
 */
package app.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.ProgressBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.BigDecimalUtil;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.download.DownloadDbHelper;
import com.beldano.sdk.util.download.DownloadManager;
import com.beldano.sdk.util.download.InstallApkUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.beldano.sdk.util.permissions.OnPermission;
import com.beldano.sdk.util.permissions.XXPermissions;

import java.io.File;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import api.AccountSwitcher;
import base.CustomDialog;

import static com.beldano.sdk.Constants.IS_LANDSCAPE;
import static com.beldano.sdk.Constants.IS_SHOW_SERVICE_DIALOG;
import static com.beldano.sdk.Constants.KEFU_MENU_URL;
import static com.beldano.sdk.util.MMKVUtils.saveEventData;
import static com.beldano.sdk.util.ResourceUtil.getId;
import static com.beldano.sdk.util.ResourceUtil.getString;

public class UpdateDialog {
    /**
     * These labels are read once at class load. The button label doubles as the state (prompt,
     * continue or install), and setStatusText tests it against promptText by equality.
     */
    public static final String promptText = ResourceUtil.getString("aw_promptly_update");
    public static final String continueText = ResourceUtil.getString("aw_continue_update");
    public static final String installText = ResourceUtil.getString("aw_go_install");

    // 点击更新调用系统浏览器下载替代显示进度下载
    public static boolean useBrowserDownload = true;

    // 是否显示客服入口
    public static boolean serviceEnabled = false;

    public final Activity activity;
    public TextView speedText;
    public TextView percentText;
    public ProgressBar downloadProgress;
    public LinearLayout buttonLayout;
    public RelativeLayout percentLayout;
    public TextView updateButton;
    public CustomDialog versionDialog;

    /**
     * Null when no polling runs. restartDownload starts a transfer only while this is set.
     */
    public ScheduledFuture<?> progressTask;

    /**
     * When true, the next updateSpeed tick skips writing the speed text and then clears the flag.
     */
    public boolean pendingText;
    /**
     * Megabytes seen at the previous tick; speed is the difference from it. It is read on the pool
     * thread and written on the main thread, and restartDownload resets it to 0.
     */
    public volatile double lastDownloaded;
    /**
     * Counts ticks with no progress data or zero speed; reaching 5 triggers restartDownload.
     */
    public volatile int zeroSpeedCount;
    public String updateUrl;
    public String apkPath;
    public File apkFile;
    public String apkFileName;
    public ProgressBean progressBean;
    public DownloadManager downloadManager;

    public static volatile boolean versionChecking;
    public static volatile boolean versionDialogShowing;

    public UpdateDialog() {
        activity = AwSDK.mActivity;
    }

    /**
     * 检查版本更新
     */
    public static void checkVersion() {
        LogTool.e("startCheckVersion");

        // The flag is shared by all instances. While it is set, later calls skip a new check and
        // go to NoticeDialog.onAppResumed instead.
        if (!versionChecking) {
            versionChecking = true;
            AccountSwitcher.checkVersion();
        } else {
            NoticeDialog.onAppResumed();
        }
    }

    /**
     * 展示版本更新提示框
     *
     * @param data 版本更新实体 {@link CheckVersionBean.DataBean}
     */
    public static void showVersionDialog(CheckVersionBean.DataBean data) {
        new UpdateDialog().showUpdateDialog(data);
    }

    public final void showUpdateDialog(CheckVersionBean.DataBean data) {
        // Clears any prompt this instance already shows; a fresh instance from showVersionDialog
        // has none.
        dismissVersionDialog();
        updateUrl = data.update_url;
        String version = data.version_name;

        if (Kits.Empty.check(updateUrl)) {
            LogTool.e("updateUrl is null !!!");
            return;
        }

        // Both times are in seconds; the stored value is the one written by
        // resetShowVersionDialogTime below.
        long lastTime = MMKVUtils.getLastShowVersionDialogTime();
        long nowTime = System.currentTimeMillis() / 1000;

        // 上次操作的时间在现在时间一定天数内，不展示弹窗
        int noticeMode = data.notice_mode;
        // notice_mode is a day count, and a value of 0 or no stored time always shows the prompt.
        // Example: notice_mode 3 and last shown at 1,000,000 s suppress the prompt until now
        // passes 1,259,200.
        if (noticeMode > 0 && lastTime > 0 && lastTime + noticeMode * 86400L > nowTime) {
            LogTool.e("更新提醒策略，不在提醒时间内");
            return;
        }

        versionDialogShowing = true;
        saveEventData("app_update_show");
        // The time is recorded as soon as the prompt shows, whether or not the user acts.
        MMKVUtils.resetShowVersionDialogTime(nowTime);

        versionDialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_version_update", UpdateDialog.class.getName())
                .setWidth(IS_LANDSCAPE ? 400 : 340)
                .addViewOnClick(getId(activity, "tv_update"), v -> onUpdateClick(data, v))
                .addViewOnClick(getId(activity, "tv_cancel"), this::onCancelClick)
                .addViewOnClick(getId(activity, "iv_hint_msg"), v -> {
                    saveEventData("app_update_click_show_msg");
                    new DeviceInfoDialog().show();
                })
                .addViewOnClick(getId(activity, "tv_start_consult"), this::onConsultClick)
                .build();
        versionDialog.show();
        // Returning true for the back key consumes it, so back cannot close the prompt, which
        // matters when cancel is hidden.
        versionDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);

        // Every dismissal, including those from the buttons, runs onDismiss.
        versionDialog.setOnDismissListener(this::onDismiss);

        ((TextView) versionDialog.findViewById(getId(activity, "tv_title"))).setText(getString("aw_find_new_version") + "：v" + version);
        ((EditText) versionDialog.findViewById(getId(activity, "tv_msg"))).setText(data.update_info);

        TextView cancelText = versionDialog.findViewById(getId(activity, "tv_cancel"));
        // 强制更新不能取消
        cancelText.setVisibility(data.update_type == 2 ? View.GONE : View.VISIBLE);

        buttonLayout = versionDialog.findViewById(getId(activity, "layout_button"));
        percentLayout = versionDialog.findViewById(getId(activity, "layout_percent"));
        LinearLayout layoutService = versionDialog.findViewById(getId(activity, "layout_service"));
        layoutService.setVisibility(serviceEnabled ? View.VISIBLE : View.GONE);

        speedText = versionDialog.findViewById(getId(activity, "tv_speed"));
        percentText = versionDialog.findViewById(getId(activity, "tv_percent"));
        downloadProgress = versionDialog.findViewById(getId(activity, "pb_download"));
        updateButton = versionDialog.findViewById(getId(activity, "tv_update"));

        // The local file name is built only for in-app download. With browser download apkFileName
        // stays unset, so checkCachedApk returns without a database query.
        if (!useBrowserDownload) {
            // 初始化文件地址
            String[] apks = updateUrl.split("/");
            String fileName = apks[apks.length - 1];
            int dot = fileName.lastIndexOf('.');
            // The version goes before the extension so each version gets its own file.
            // ".../game.apk" with version 1.2 becomes game_1.2.apk, and "game" with no dot becomes
            // game_1.2.
            apkFileName = dot < 0 ? fileName + "_" + version : fileName.substring(0, dot) + "_" + version + fileName.substring(dot);

            apkFile = new File(Environment.getExternalStorageDirectory() + "/awsdk/download", apkFileName);
            boolean isExist = apkFile.exists() || apkFile.isFile();
            if (isExist) {
                setStatusText(continueText);
            }
        }

        // A verified download recorded in the database overrides continueText with installText.
        // promptText is set only when neither a cached apk nor a file on disk exists.
        checkCachedApk();
        if (Kits.Empty.check(apkPath)) {
            if (apkFile == null || !apkFile.exists()) {
                setStatusText(promptText);
            }
        } else {
            // has cached file
            setStatusText(installText);
        }
    }

    /**
     * 检查并查询缓存的 apk
     */
    public final void checkCachedApk() {
        if (Kits.Empty.check(apkFileName)) return;

        DownloadDbHelper dbHelper = new DownloadDbHelper(activity);
        ProgressBean progressBean = dbHelper.findProgressByFileName(apkFileName);
        // The apk counts as cached only if the recorded size is nonzero, progress equals size, and
        // the file at the recorded path passes the integrity check. Otherwise apkPath becomes
        // empty.
        boolean isExist = (progressBean != null && progressBean.getSize() != 0 && progressBean.getSize() == progressBean.getProgress()
                && InstallApkUtil.apkIsIntact(activity, progressBean.getPath()));

        if (isExist) {
            apkPath = progressBean.getPath();
        } else {
            apkPath = "";
        }
    }

    private void onUpdateClick(CheckVersionBean.DataBean data, View v) {
        // Fast repeated taps are dropped before any event is recorded.
        if (ClickUtils.isFastClick()) {
            return;
        }
        saveEventData("app_update_start");

        checkCachedApk();
        // The browser is used only when no verified apk is cached; a cached apk goes through the
        // permission request to startDownload, which installs it.
        if (Kits.Empty.check(apkPath) && useBrowserDownload) {
            Kits.App.openBrowser(activity, data.update_url);
            return;
        }
        requestStoragePermission();
    }

    private void onCancelClick(View v) {
        saveEventData("app_update_cancel");
        dismissVersionDialog();
    }

    private void onConsultClick(View v) {
        saveEventData("app_update_click_start_consult");
        if (!Kits.Empty.check(KEFU_MENU_URL)) {
            FloatBallHelper.get().showWebDialog(KEFU_MENU_URL);
        } else if (IS_SHOW_SERVICE_DIALOG) {
            new ServiceContactDialog().showDialog(activity);
        }
    }

    public final void dismissVersionDialog() {
        versionDialogShowing = false;
        if (versionDialog != null) {
            versionDialog.dismiss();
        }
    }

    private void onDismiss(DialogInterface dialog) {

        versionDialogShowing = false;

        // Only one follow-up is shown. The real-name dialog comes first, then a waiting pay state,
        // then NoticeDialog.onAppResumed.
        if (RealNameAuthDialog.skipAuth) {
            new RealNameAuthDialog().showDialog(null, false, "", false);
        } else {
            if (PayState.waitingToShow) {
                PayState.show("");
            } else {

                NoticeDialog.onAppResumed();

            }
        }

        // Stops the transfer and the polling so nothing keeps updating the views of a closed
        // dialog.
        if (downloadManager != null) {
            downloadManager.cancel();
        }
        cancelProgressTask();
    }

    /**
     * 取消定时任务
     */
    public void cancelProgressTask() {
        if (progressTask != null) {
            // cancel(true) interrupts a tick that is running, and the null marks that no task is
            // active.
            progressTask.cancel(true);
            progressTask = null;
        }
    }

    public final void requestStoragePermission() {
        XXPermissions.with(activity)
                .permission("android.permission.WRITE_EXTERNAL_STORAGE")
                .request(new OnPermission() {

                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        // The download starts whatever isAll says.
                        startDownload();
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        ToastUtil.toast(getString("aw_no_permission_hint"));
                    }
                });
    }

    /**
     * Runs on the main thread after a tick with no progress data, so a stall is checked even when
     * no ProgressBean ever arrived.
     */
    private void resetSpeedDisplay() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        restartIfStalled();
    }

    public final void startDownload() {
        // Stops any earlier polling task so that only one runs per instance.
        cancelProgressTask();

        if (!Kits.isNetConnected(activity)) {
            ToastUtil.toast(getString("aw_net_fail_hint"));
            return;
        }

        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            ToastUtil.toast(getString("aw_no_storeage_hint"));
            return;
        }

        // 开始安装
        if (!Kits.Empty.check(apkPath)) {
            // A cached path that no longer passes the integrity check is dropped, and the flow
            // falls through to a fresh download.
            boolean isExist = InstallApkUtil.apkIsIntact(activity, apkPath);
            if (isExist) {
                // 校验是否有未知应用安装权限
                InstallApkUtil.checkPermission(activity, apkPath);
                return;
            } else {
                setStatusText(promptText);
                apkPath = "";
            }
        }

        showDownloadProgress();

        downloadManager = new DownloadManager(activity, new DownloadManager.HttpDownLoad() {

            @Override
            public void onProgress(ProgressBean bean) {
                // Any progress report means a previously cached path no longer applies.
                apkPath = "";
                progressBean = bean;
                // A first report from an existing local file suppresses one speed display.
                // lastDownloaded is still 0, so that reading would equal the whole existing size.
                if (progressBean.isFirstLocal) {
                    pendingText = true;
                }
            }

            @Override
            public void onError(Throwable ex, int type) {
                LogTool.e(ex);
                apkPath = "";
                showButtons();
                setStatusText(continueText);
                ToastUtil.toast(getString("aw_install_fail_reinstall_hint"));
            }

            @Override
            public void onSuccess(ProgressBean bean) {
                LogTool.e(FastJsonUtils.toJson(bean));

                // showButtons also cancels the polling task before the integrity check.
                showButtons();

                // 先校验包是否完整
                boolean isExist = InstallApkUtil.apkIsIntact(activity, bean.getPath());
                if (!isExist) {
                    setStatusText(promptText);
                    ToastUtil.toast(getString("aw_apk_fail_hint"));
                } else {
                    setStatusText(installText);
                    apkPath = bean.getPath();

                    // 安装
                    InstallApkUtil.checkPermission(activity, apkPath);
                }
            }

        });
        ScheduledExecutorService pool = AppExecutors.getInstance().scheduledExecutor();
        // The first tick comes after one second, then each one follows a second after the previous
        // ends. The task is assigned before restartDownload because restartDownload checks it.
        progressTask = pool.scheduleWithFixedDelay(this::updateProgress, 1, 1, TimeUnit.SECONDS);
        restartDownload();
    }

    public final void restartDownload() {
        zeroSpeedCount = 0;
        lastDownloaded = 0;
        if (progressTask != null && downloadManager != null) {
            downloadManager.downloadGet(updateUrl, apkFile, 0);
        }
    }

    public final void restartIfStalled() {
        // 连续出现5s上报进度失败，重连
        if (zeroSpeedCount >= 5) {
            LogTool.e("连续5秒下载进度为0，重连");

            // restartDownload zeroes both counters, so another restart needs five more stalled
            // ticks.
            restartDownload();
        }
    }

    private void updateProgress() {
        if (progressBean == null) {
            zeroSpeedCount++;
            //nothing to update
            LogTool.e("mProgressBean is null!!!");

            MainLooper.getInstance().post(this::resetSpeedDisplay);
            return;
        }

        long size = progressBean.getProgress();
        double total = progressBean.getSize();

        // The division is done in double: 5,242,880 of 10,485,760 bytes gives 50. With both values
        // zero the result is NaN, and the cast gives 0.
        int progress = (int) (size / total * 100);
        if (downloadProgress != null) {
            downloadProgress.setProgress(progress);
        }

        // 1048576 bytes make one MB, rounded to two decimals. Ticks are a second apart, so the
        // difference is MB per second: readings of 5.0 then 6.5 show 1.5M/S.
        double currentMB = BigDecimalUtil.div(size, 1048576, 2);
        double totalMB = BigDecimalUtil.div(total, 1048576, 2);
        double speed = BigDecimalUtil.subDouble(currentMB, lastDownloaded);

        // This method runs on the scheduled pool, so view text and counters are updated through
        // MainLooper.
        MainLooper.getInstance().post(() -> updateSpeed(currentMB, totalMB, speed));
    }

    private void updateSpeed(double current, double total, double speed) {
        if (percentText != null) {
            percentText.setText(current + "M/" + total + "M");
        }
        LogTool.w("当前每秒下载速度：" + speed + "M/S");
        if (speedText != null && !pendingText) {
            speedText.setText(speed + "M/S");
        }
        // Cleared after every tick, so pendingText hides at most one speed reading.
        pendingText = false;
        // Stored after display so the next tick measures against this reading.
        lastDownloaded = current;
        if (speed == 0) {
            zeroSpeedCount++;
        }
        restartIfStalled();
    }


    public void setStatusText(String status) {
        // Any label other than promptText arms pendingText, so the first speed reading after
        // showing continue or install is hidden.
        pendingText = !status.equals(promptText);
        if (updateButton != null) {
            updateButton.setText(status);
        }
    }

    public final void showDownloadProgress() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.GONE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.VISIBLE);
        }
        resetProgressViews();
    }

    public void showButtons() {
        if (buttonLayout != null) {
            buttonLayout.setVisibility(View.VISIBLE);
        }
        if (percentLayout != null) {
            percentLayout.setVisibility(View.GONE);
        }
        // Polling stops whenever the buttons come back, after both an error and a success.
        cancelProgressTask();

        resetProgressViews();
    }

    /**
     * Returns the speed, the size text and the bar to zero for the next download or the idle
     * state.
     */
    public final void resetProgressViews() {
        if (speedText != null) {
            speedText.setText("0M/S");
        }
        if (percentText != null) {
            percentText.setText("");
        }
        if (downloadProgress != null) {
            downloadProgress.setProgress(0);
        }
    }
}
