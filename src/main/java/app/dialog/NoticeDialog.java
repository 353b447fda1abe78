/*
 * Shows a queue of announcement dialogs one at a time and gates an account-switching step on the
 * game reaching its main screen. The static notices list and noticeIndex drive the queue.
 * showNotice checks the entry at an index and builds a NoticeDialog; a close, exit or skip
 * advances noticeIndex and asks for the next entry. Image entries use an image layout whose tap
 * opens a web dialog. Text and close-server entries use a text layout with an optional
 * don't-show-again box. Once-a-day limits use MMKVUtils timestamps.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.Date;
import java.util.List;

import base.CustomDialog;
import api.AccountSwitcher;

/**
 * 公告弹窗
 */
public class NoticeDialog {

    public static volatile boolean isResumed = false;

    public static volatile boolean isGameRunning = false;

    public static volatile boolean isSplashShown = false;

    public static void onEnterGameMain() {
        Constants.IS_ENTER_GAME_MAIN = true;
        dispatchGameEntry();
    }

    public static void onAppResumed() {
        isResumed = true;
        dispatchGameEntry();
    }

    /**
     * Acts only after both onEnterGameMain and onAppResumed have been called, in either order, so
     * whichever comes second does the work. While isGameRunning it shows the next queued item;
     * otherwise it reports that the game was entered.
     */
    public static void dispatchGameEntry() {
        if (!isResumed || !Constants.IS_ENTER_GAME_MAIN) {
            return;
        }

        if (isGameRunning) {
            AccountSwitcher.showNext();
            return;
        }

        AccountSwitcher.onGameEntered();
    }

    /**通知弹窗索引*/
    public static int noticeIndex;

    /**通知列表*/
    public static List<NoticeBean.DataBean> notices;

    /**通知弹窗相关*/
    public static NoticeBean.DataBean currentNotice;

    public static volatile boolean isImageNotice;

    public static volatile boolean isTextNotice;

    /**通知-图片链接*/
    public static String noticeImageUrl;

    public final Activity activity;

    public CustomDialog dialog;

    public boolean showNotShowOption;

    public ImageView notShowAgainCheck;

    public NoticeDialog() {
        activity = AwSDK.mActivity;
    }

    /**
     * Callers pass noticeIndex, because skips advance the shared noticeIndex rather than index.
     * For example, with an empty-picture IMAGE at 0 and a TEXT at 1, showNotice(0) sets
     * noticeIndex to 1 and shows the TEXT entry. An index past the end ends the queue.
     */
    public static void showNotice(int index) {
        if (index < 0) return;
        if (Kits.Empty.check(notices)) {
            //没有弹窗
            return;
        }
        if (notices.size() <= index) {
            //显示完成
            return;
        }
        currentNotice = notices.get(index);
        if (currentNotice == null) return;

        String type = currentNotice.type;
        // IMAGE and ACT count as image notices, and TEXT and CLOSESERVER use the text layout. Any
        // other type stops the queue without advancing.
        isImageNotice = type.equals("IMAGE") || type.equals("ACT");
        if (!(isImageNotice || type.equals("TEXT") || type.equals("CLOSESERVER"))) {
            //不支持的类型
            return;
        }
        //图片类型
        noticeImageUrl = currentNotice.pic;
        if (isImageNotice && Kits.Empty.check(noticeImageUrl)) {//图片错误
            showNotice(++noticeIndex);
            return;
        }

        // While a payment or real-name dialog is up, the notice is not shown and noticeIndex is
        // not advanced, so a later showNotice(noticeIndex) retries the same entry.
        if (PayState.isShowing) {
            return;
        }

        if (RealNameAuthDialog.dialogShowing || RealNameAuthDialog.skipAuth) {
            return;
        }

        currentNotice.isShow = true;
        new NoticeDialog().showCurrentNotice();
    }

    public final void showCurrentNotice() {
        dismissDialog();
        // A destroyed activity stops here with no dialog and no advance.
        if (ContextUtil.isDestroy(activity)) return;

        String type = currentNotice.type;
        // The link opened on tap is jump_menu when set and jump_link otherwise.
        String menu = Kits.Empty.check(currentNotice.jump_menu) ? currentNotice.jump_link : currentNotice.jump_menu;
        if (!Kits.Empty.check(type)) {
            isTextNotice = type.equals("TEXT");
        }
        String freq = currentNotice.freq;
        if (!Kits.Empty.check(freq)) {
            // The don't-show-again row appears only for TEXT notices whose freq is EVERY_TIME.
            showNotShowOption = isTextNotice && freq.equals("EVERY_TIME");
        }

        //时间检验
        long checkedTime = 0;
        // Only TEXT and IMAGE notices have a stored date. ACT and CLOSESERVER keep checkedTime at
        // 0 and are never skipped here. A stored time that falls today moves on to the next entry.
        if (isTextNotice) {
            checkedTime = MMKVUtils.getTextLastCheckedTime();
        } else if (type.equals("IMAGE")) {
            checkedTime = MMKVUtils.getImageLastCheckedTime();
        }

        if (checkedTime > 0 && Kits.isToday(new Date(checkedTime))) {
            showNotice(++noticeIndex);
            return;
        }

        MMKVUtils.saveEventData("app_show_banner_notice");

        if (isImageNotice) {//图片类型
            // An image notice with a null jump_link returns before any dialog is built and without
            // advancing, leaving the queue at this entry.
            if (currentNotice.jump_link == null) return;//无链接
            int width = Constants.IS_LANDSCAPE ? 400 : 280;
            dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_rank", NoticeDialog.class.getName())
                    .setWidth(width)
                    .addViewOnClick(ResourceUtil.getId(activity, "iv_rank"), v -> openWebNotice(menu, v))
                    .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(v))
                    .build();
            // ONCE_PER_DAY image notices store today's time as soon as they are built. Text
            // notices store theirs only when the exit button is tapped.
            if ("ONCE_PER_DAY".equals(freq)) {
                MMKVUtils.setImageLastCheckedTime(System.currentTimeMillis());//上次日期
            }
        } else {//文本类型
            int width = 320;
            dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_notice", NoticeDialog.class.getName())
                    .setWidth(width)
                    .addViewOnClick(ResourceUtil.getId(activity, "tv_exit"), v -> onExitClick(freq, type, menu, v))
                    .addViewOnClick(ResourceUtil.getId(activity, "iv_select"), v -> onCheckClick(v))
                    .build();
        }
        dialog.show();
        dialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//屏蔽返回键
        // Every dismissal, including those made by the click handlers, calls
        // AccountSwitcher.showNext.
        dialog.setOnDismissListener(dialogInterface -> AccountSwitcher.showNext());

        if (isImageNotice) {
            ImageView iv = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            // Glide loads the picture asynchronously into the image view after the dialog is
            // already shown.
            Glide.with(activity).load(noticeImageUrl).into(iv);
        } else {
            TextView tvTitle = dialog.findViewById(ResourceUtil.getId(activity, "tv_title"));
            EditText tvMsg = dialog.findViewById(ResourceUtil.getId(activity, "tv_msg"));
            TextView tvExit = dialog.findViewById(ResourceUtil.getId(activity, "tv_exit"));
            LinearLayout linearLayout = dialog.findViewById(ResourceUtil.getId(activity, "layout_not_show"));

            linearLayout.setVisibility(showNotShowOption ? View.VISIBLE : View.GONE);
            notShowAgainCheck = dialog.findViewById(ResourceUtil.getId(activity, "iv_select"));
            tvTitle.setText(currentNotice.title);

            // An empty title falls back to a default text for TEXT or CLOSESERVER; the title set
            // just above stays empty otherwise.
            if (Kits.Empty.check(currentNotice.title)) {//文本默认标题
                if (isTextNotice) {
                    tvTitle.setText(ResourceUtil.getString("aw_notice"));
                }
                if (!Kits.Empty.check(type) && type.equals("CLOSESERVER")) {
                    tvTitle.setText(ResourceUtil.getString("aw_close_server_notice"));
                }
            }

            tvMsg.setText(currentNotice.content);
            tvExit.setText(currentNotice.button_text);

            // An empty button label falls back the same way: acknowledge for TEXT and exit game
            // for CLOSESERVER.
            if (Kits.Empty.check(currentNotice.button_text)) {//文本默认按钮
                if (isTextNotice) {
                    tvExit.setText(ResourceUtil.getString("aw_know"));
                }
                if (!Kits.Empty.check(type) && type.equals("CLOSESERVER")) {
                    tvExit.setText(ResourceUtil.getString("aw_exit_game"));
                }
            }
        }
    }

    /**
     * With an empty link the tap does nothing and the dialog stays. Otherwise the notice closes,
     * the link opens, and noticeIndex advances without this method showing the next entry.
     */
    private void openWebNotice(String url, View v) {
        if (!Kits.Empty.check(url)) {
            MMKVUtils.saveEventData("app_banner_notice");
            dismissDialog();
            FloatBallHelper.get().showWebDialog(url);
            ++noticeIndex;
        }
    }

    private void onCloseClick(View v) {
        dismissDialog();
        showNotice(++noticeIndex);
    }

    private void onExitClick(String freq, String type, String menu, View v) {
        dismissDialog();
        // Today's time is stored when freq is ONCE_PER_DAY or the user ticked don't-show-again.
        // showNotShowOption is checked first, so the box is read only when its row was shown.
        if ("ONCE_PER_DAY".equals(freq) || ((showNotShowOption && notShowAgainCheck.isSelected()))) {
            MMKVUtils.setTextLastCheckedTime(System.currentTimeMillis());
        }
        ++noticeIndex;
        // CLOSESERVER ends the process. A text notice with a link opens it instead of chaining,
        // and anything else shows the next entry right away.
        if (type.equals("CLOSESERVER")) {
            System.exit(0);
        } else if (isTextNotice && !Kits.Empty.check(menu)) {
            MMKVUtils.saveEventData("app_banner_notice");
            FloatBallHelper.get().showWebDialog(menu);
        } else {
            showNotice(noticeIndex);
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private void onCheckClick(View v) {
        notShowAgainCheck.setSelected(!notShowAgainCheck.isSelected());
    }
}
