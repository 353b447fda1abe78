/*
 * Shows ranking banners one at a time from a static list. showRankAt picks the index and returns
 * quietly if launch is still running, real-name auth is showing or skipped, the activity is gone,
 * no token is stored or the index is out of range. Otherwise it shows the banner image. Closing a
 * banner calls showRank with the next index, so the list is walked in order until an index past
 * the end stops the chain.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;

import base.CustomDialog;

/**
 * @des 首页banner展示排行榜
 */
public class RankBannerDialog {
    public CustomDialog dialog;
    public static volatile boolean bannerShown;
    public static List<RankingBean.DataBean> rankList;
    public static volatile int rankIndex;
    public final Activity activity;

    public RankBannerDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void showRank(int rankIndex) {
        new RankBannerDialog().showRankAt(rankIndex);
    }

    public void showRankAt(int pos) {
        // A negative pos keeps the stored index, so a call with -1 re-shows the current banner; a
        // stored index of 2 stays 2.
        if (pos >= 0) {
            rankIndex = pos;
        }
        if (rankIndex < 0) {
            return;
        }
        dismissDialog();
        if (LaunchState.launching) {
            return;
        }
        if (RealNameAuthDialog.dialogShowing || RealNameAuthDialog.skipAuth) {//实名认证弹窗展示中不弹
            return;
        }
        if (ContextUtil.isDestroy(activity) || Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        if (Kits.Empty.check(rankList)) {
            return;
        }
        // An index equal to or beyond the size ends the sequence; with 3 entries, index 3 shows
        // nothing.
        if (rankList.size() <= rankIndex) {
            return;
        }
        final RankingBean.DataBean data = rankList.get(rankIndex);
        if (data == null) {
            return;
        }
        // An entry without an image shows nothing. Since no dialog opens, there is no close tap to
        // move on to the next entry.
        if (!Kits.Empty.check(data.img_normal)) {
            //排行榜
            data.isShow = true;
            rankList.set(rankIndex, data);
            // The dialog is wider in landscape, 400 against 280.
            int widthDp = Constants.IS_LANDSCAPE ? 400 : 280;
            MMKVUtils.saveEventData("app_show_banner_rank");
            dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_rank", RankBannerDialog.class.getName())
                    .setWidth(widthDp)
                    .addViewOnClick(ResourceUtil.getId(activity, "iv_rank"), view -> onRankClick(data, view))
                    .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                    .build();
            dialog.show();
            dialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
            // Every dismissal, including the one before opening the jump page, runs the bind-phone
            // check.
            dialog.setOnDismissListener(dialog -> BindPhoneDialog.checkBindPhone());
            ImageView ivRank = dialog.findViewById(ResourceUtil.getId(activity, "iv_rank"));
            Glide.with(activity).load(data.img_normal).into(ivRank);
        }
    }


    private void onCloseClick(View view) {
        // The next entry is shown by a new instance, so each banner has its own dialog object.
        dismissDialog();
        showRank(rankIndex + 1);
    }

    private void onRankClick(RankingBean.DataBean data, View view) {
        // Without a jump URL the tap does nothing and the banner stays open.
        if (!Kits.Empty.check(data.jump_url)) {
            MMKVUtils.saveEventData("app_banner_rank");
            dismissDialog();
            FloatBallHelper.get().showWebDialog(data.jump_url);
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
