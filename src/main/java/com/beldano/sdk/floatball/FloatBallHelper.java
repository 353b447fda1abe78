/*
 * Manages the SDK's floating ball and the full-screen web dialog it opens, through one shared
 * instance. Static fields such as FLOAT_URL, isShowFloat, isClose and isFullScreen hold settings
 * and flags written elsewhere and read here. showFloatBall checks the server switch, the saved
 * token, the login state and the close flags, then lazily builds the ball through init. Clicking
 * the ball calls showWebDialog, which either reuses the existing dialog and web view or builds new
 * ones. Every page goes through loadUrl, which adds the token and layout parameters. Showing the
 * dialog hides the ball, and dismissing it shows the ball again and may open one pending notice or
 * ranking banner.
 */
package com.beldano.sdk.floatball;

import base.CustomDialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import b1.FloatBallManager;

import c1.FloatBall;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.SystemBarUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import java.util.ArrayList;
import java.util.List;

import app.dialog.BannerDialog;
import app.dialog.NoticeDialog;
import app.dialog.RankBannerDialog;

import api.AccountSwitchApi;
import x1.JsBridge;
import api.WebViewJsInjector;

public class FloatBallHelper {

    public static volatile String FLOAT_URL;
    public static volatile String NAME_AUTH_FLOAT_URL;
    public static volatile String RANKING_URL;
    public static volatile boolean isClose;
    public static volatile boolean isFullScreen;
    /**
     * Size in dp of the web view's width in landscape or height in portrait when full-screen mode
     * is on but not selected.
     */
    public static volatile int fixedValue = 465;
    private Activity activity;
    /**
     * Key-to-URL pairs that getUrl searches; FLOAT_URL is the fallback.
     */
    public static volatile List<SdkConfigBean.DataBean.LinkBean> MENU_URL_LIST = new ArrayList<>();
    public FloatBall floatBall;
    public View dialogLayout;
    public WebView webView;
    public CustomDialog webDialog;
    public int mScreenHeight;
    public int mScreenWidth;
    public static volatile String gravityUrlParam;
    /**
     * Whether the last URL given to loadUrl was FLOAT_URL, so that opening the ball page again
     * reloads the current page instead of building a new URL.
     */
    public static boolean isLastLoadFloatUrl;
    public static volatile boolean isGameClose;
    public RelativeLayout rlStatusBar;
    private ImageView ivFullScreen;
    public static volatile boolean isShowFloat;
    /**
     * Set once by showFloatBall after BannerDialog.canShow is true; later calls return early at
     * that point.
     */
    public static volatile boolean isCheckShowBanner;

    //单实例模式
    private final static FloatBallHelper mFloatBallHelper = new FloatBallHelper();

    private FloatBallHelper() {
        // Read again from AwSDK.mActivity each time the ball or the web dialog is built.
        activity = AwSDK.mActivity;
    }

    public static FloatBallHelper get() {
        return mFloatBallHelper;
    }

    /**
     * Scans the whole list and skips entries with an empty key, so the last matching entry wins.
     * For example, entries (a, u1) and (a, u2) give u2 for key "a". With no match or an empty
     * list, it returns FLOAT_URL. The key must be non-null whenever an entry has a non-empty key.
     */
    public static String getUrl(String key) {

        String defUrl = FLOAT_URL;
        if (!Kits.Empty.check(MENU_URL_LIST)) {
            for (SdkConfigBean.DataBean.LinkBean entity : MENU_URL_LIST) {

                String url = entity.url;
                String keys = entity.key;

                if (Kits.Empty.check(keys)) {
                    continue;
                }

                if (key.equals(keys)) {
                    defUrl = url;
                }
            }
        }
        return defUrl;
    }

    /**
     * If the game activity is destroyed it returns with floatBall still null, so the next
     * showFloatBall tries init again. The ball is created hidden, and only showFloatBall makes it
     * visible.
     */
    public void init() {
        activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        //初始化屏幕的宽高
        computeScreenSize(activity);

        floatBall = new FloatBall.FloatBallBuilder(activity, AwSDK.parentLayout)
                .setOnClickListener(view -> {

                    //Tips:记录悬浮球被点击过
                    MMKVUtils.setClickFloat();
                    //Tips:记录上报行为
                    MMKVUtils.saveEventData("app_click_float_ball");

                    showWebDialog(FLOAT_URL);
                })
                .build();
        floatBall.setVisibility(View.GONE);

        initDialogLayout(activity);
    }

    /**
     * Inflated without a parent and later handed to CustomDialog in showDialog; the orientation
     * flag picks the side-panel or bottom-sheet layout.
     */
    public void initDialogLayout(Activity activity) {
        String layoutName = Constants.IS_LANDSCAPE ? "aw_floating_view_horizontal" :
                "aw_floating_view_vertical_bottom"; //横版：竖版
        this.dialogLayout = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutName), null);
    }

    public void closeAllFloat() {
        if (webDialog != null) {
            webDialog.dismiss();
        }
        hideFloatBall();
        // Tears down the ball manager as well as hiding the ball.
        FloatBallManager.getInstance().destroy();
    }

    /**
     * Takes the default display size, then adjusts only the long axis. For example, a portrait
     * display of 1080x2160 with a 126 px navigation bar and a 72 px status bar gives a height of
     * 2160 + 126 - 72 = 2214. setLayoutFull sizes the full-screen web view from these values.
     */
    public void computeScreenSize(Activity activity) {
        Application application = AwSDK.mApplication;
        if (application == null) {
            application = activity.getApplication();
        }
        WindowManager wm = (WindowManager) application.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        Display display = wm.getDefaultDisplay();
        display.getSize(point);

        //加上导航栏高度，减去状态栏高度
        int navigationBarHeight = DeviceUtil.getNavigationBarHeight(activity);//获取底部虚拟导航的高度
        int statusBarHeight = DeviceUtil.getStatusBarHeight(activity);//获取状态栏的高度
        if (Constants.IS_LANDSCAPE) {
            point.x += navigationBarHeight - statusBarHeight;
        } else {
            point.y += navigationBarHeight - statusBarHeight;
        }

        mScreenWidth = point.x;
        mScreenHeight = point.y;
    }

    public void finishFloatBall() {
        // Posted to the main looper because WebView and view calls must run on the UI thread. The
        // web view is destroyed before the dialog is dismissed, and the next web dialog gets a new
        // one.
        MainLooper.getInstance().post(() -> {
            if (webView != null) {
                webView.destroy();
                webView = null;
                dialogLayout = null;
            }
            closeAllFloat();
        });
    }

    /**
     * Returns null until init has built the ball.
     */
    public ViewGroup.MarginLayoutParams getLayoutParams() {
        if (floatBall != null) {
            return floatBall.getMarginParams();
        }
        return null;
    }

    public void hideFloatBall() {
        if (floatBall != null) {
            floatBall.setVisibility(View.GONE);
        }
    }

    /**
     * Guards run in order: server switch, saved token, login state, then both close flags. If any
     * guard fails, nothing changes.
     */
    public void showFloatBall() {
        if (!isShowFloat) {
            LogTool.e("服务端控制，不显示悬浮球！");
            return;
        }
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        if (!AccountSwitchApi.isLoggedIn) {
            return;
        }
        if (!isClose && !isGameClose) {
            // The manager is un-hidden even when the dialog check below returns early, so only the
            // ball view stays hidden while the dialog is up.
            FloatBallManager.enabled = true;
            FloatBallManager.getInstance().setHidden(false);

            //弹窗正在显示时不显示悬浮球
            CustomDialog dialog = get().webDialog;
            // pendingShow also counts as showing, so the ball does not flash while the dialog is
            // being opened.
            if (dialog != null && (dialog.isShowing() || dialog.pendingShow)) {
                return;
            }

            if (floatBall == null) {
                init();
            }
            if (floatBall != null) {
                floatBall.setVisibility(View.VISIBLE);
                floatBall.updatePosition();
            }

            if (!BannerDialog.canShow) {
                return;
            }
            if (isCheckShowBanner) {
                return;
            }
            isCheckShowBanner = true;
        }
    }

    public void webViewReLoad() {
        // Does nothing until a web dialog has created the web view. Going through loadUrl means a
        // dialog last showing the ball page is reloaded rather than rebuilt.
        MainLooper.getInstance().post(() -> {
            if (webView != null){
                loadUrl(FLOAT_URL);
            }
        });
    }

    public void showWebDialog(String url) {
        activity = AwSDK.mActivity;
        if (ContextUtil.isDestroy(activity)) {
            return;
        }

        //Tips:记录悬浮球有没有被点击
        MMKVUtils.isShowBannerDialog();

        // Reuse path: an existing dialog is shown again if hidden and simply loads the new URL.
        // Without this, each click would build a second dialog and web view.
        if (webDialog != null && webView != null) {
            if (!webDialog.isShowing()) {
                showDialog();
            }
            loadUrl(url);
            return;
        }

        // The new dialog built next looks up its own web view, so the old reference is cleared
        // first.
        webView = null;
        showDialog(url, activity);
    }

    private void closeDialog() {

        if (webDialog != null) {
            webDialog.dismiss();
        }
        showFloatBall();
    }

    private void loadUrl(String url) {
        if (webView == null) {
            LogTool.e("webView is null !!!");
            return;
        }
        if (Kits.Empty.check(url)) {
            LogTool.e("url is empty !!!");
            return;
        }

        //悬浮球
        boolean isFloatUrl = url.equals(FLOAT_URL);
        // A repeat request for the ball page reloads whatever the web view shows, so the query
        // string, token included, comes from the earlier load. If the web view has no URL yet, the
        // URL is rebuilt.
        if (isFloatUrl && isLastLoadFloatUrl) {
            String curUrl = webView.getUrl();
            if (!Kits.Empty.check(curUrl)) {
                LogTool.e("上次加载的是悬浮球，reload：" + curUrl);
                webView.reload();
                return;
            }
        }

        isLastLoadFloatUrl = isFloatUrl;

        // 拼接参数
        if (!url.contains("?")) {
            url += "?";
        }

        if (url.contains("=")) {
            url += "&token=";
        } else {
            url += "token=";
        }

        url += MMKVUtils.getToken();
        url += "&gravity=" + gravityUrlParam;
        url += "&standard=1";
        url += "&version_name=" + Constants.SDKVersionName.VERSION_NAME;

        webView.loadUrl(url);
        // The token value is masked in the log.
        LogTool.e("url:" + url.replaceAll("token=[^&]*", "token=***"));
        //全面屏处理
        SystemBarUtil.hideBottomUIMenu(AwSDK.mActivity);
        SystemBarUtil.hideBottomUIMenu(webDialog);
    }

    /**
     * Orientation decides the dialog side, its animation and gravityUrlParam. gravityUrlParam must
     * be set before the loadUrl at the end, which appends it.
     */
    private void showDialog(String url, Activity activity) {

        int gravity;
        int resourceId;

        if (Constants.IS_LANDSCAPE) {
            gravity = Gravity.START;
            resourceId = ResourceUtil.getStyleId(activity, "dialog_anim_horizontal");
            gravityUrlParam = "left";
        } else {
            gravity = Gravity.BOTTOM;
            resourceId = ResourceUtil.getStyleId(activity, "dialog_anim_bottom");
            gravityUrlParam = "bottom";
        }

        // finishFloatBall clears dialogLayout, so a dialog built afterwards needs a fresh inflate.
        if (dialogLayout == null) {
            initDialogLayout(activity);
        }

        // Tapping float_layout closes the dialog and shows the ball again. The full-screen icon
        // flips its selected state and resizes the web view to match.
        webDialog = new CustomDialog
                .DialogBuilder(activity, dialogLayout, this.getClass().getName())
                .setAnimStyle(resourceId)
                .setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
                .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                .setGravity(gravity)
                .setCancelable(true)
                .addViewOnClick(ResourceUtil.getId(activity, "float_layout"), view -> closeDialog())
                .addViewOnClick(ResourceUtil.getId(activity, "iv_full_screen"), view -> {

                    //设置选中状态
                    ivFullScreen.setSelected(!ivFullScreen.isSelected());

                    setLayoutFull(ivFullScreen.isSelected());
                })
                .build();

        // The dialog is shown, which also hides the ball, before its views are looked up and the
        // page is loaded.
        showDialog();

        rlStatusBar = webDialog.findViewById(ResourceUtil.getId(activity, "rl_status_bar"));

        // 初始化
        ivFullScreen = webDialog.findViewById(ResourceUtil.getId(activity, "iv_full_screen"));
        ivFullScreen.setSelected(false);

        if (ivFullScreen != null) {
            // The full-screen toggle appears only when full-screen mode is enabled.
            ivFullScreen.setVisibility(isFullScreen ? View.VISIBLE : View.GONE);
        }
        webView = webDialog.findViewById(ResourceUtil.getId(activity, "web_game_view"));

        // Every new dialog starts in the non-full size.
        setLayoutFull(ivFullScreen.isSelected());

        WebViewConfigUtil.setWebViewConfig(webView);
        //注入JS代码
        WebViewJsInjector.inject(webView);

        // 给webView注入一个JavaScript桥(就是利用此桥来进行js和java的交互)
        webView.addJavascriptInterface(new JsBridge(activity), "awsdk");

        // On dismissal the ball is shown again. A pending notice takes priority while the game
        // runs. Otherwise the first ranking entry not yet shown is opened, so at most one
        // follow-up dialog appears per dismissal.
        webDialog.setOnDismissListener(dialogInterface -> {
            showFloatBall();

            //是否有公告
            if (!Kits.Empty.check(NoticeDialog.notices) && NoticeDialog.isGameRunning) {

                NoticeDialog.showNotice(NoticeDialog.noticeIndex);

            } else {
                //检测是否弹出排行榜
                List<RankingBean.DataBean> rankList = RankBannerDialog.rankList;

                if (Kits.Empty.check(rankList)) {
                    return;
                }

                for (int i = 0; i < rankList.size(); i++) {

                    // Null entries are skipped, and isShow marks rankings already displayed.
                    RankingBean.DataBean bean = RankBannerDialog.rankList.get(i);
                    if (bean != null && !bean.isShow) {
                        RankBannerDialog.showRank(i);
                        break;
                    }
                }
            }

        });

        // 加载页面
        loadUrl(url);
    }

    /**
     * Does nothing unless full-screen mode is enabled. The full size is the screen length minus
     * the status bar strip. For example, a landscape width of 2214 with a 100 px strip gives 2114.
     * The non-full size is fixedValue dp converted to pixels.
     */
    private void setLayoutFull(boolean full) {
        if (isFullScreen) {
            //切换全屏模式
            ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();

            //横版：切换宽度，竖版：切换高度
            if (Constants.IS_LANDSCAPE) {

                layoutParams.width = full ?
                        mScreenWidth - rlStatusBar.getWidth() : DensityUtil.dp2px(FloatBallHelper.fixedValue);

            } else {

                layoutParams.height = full ?
                        mScreenHeight - rlStatusBar.getHeight() : DensityUtil.dp2px(FloatBallHelper.fixedValue);
            }

            webView.setLayoutParams(layoutParams);
        }
    }

    /**
     * Every path that shows the dialog also hides the ball, even when no dialog exists yet.
     */
    private void showDialog() {
        if (webDialog != null) {
            webDialog.show();
        }
        hideFloatBall();
    }
}
