/*
 * Exposes the entry points a game calls, as a singleton whose instance methods log the call and
 * then forward it to one shared AwSdkFacade or to static helpers for ads, accounts, sharing and
 * dialogs. Callbacks the game registers are kept either inside the facade or in the public
 * volatile static listener fields below, where other SDK code can read them from any thread.
 * Several calls depend on shared static state: SplashAdController.splashFinished holds back
 * real-name submission, WeChat binding and order queries until the splash stage ends, and an empty
 * ApiConfig.baseUrl stops sharing. Init, pay, the shareDY permission request and the float ball
 * and web dialog calls are posted to the main looper instead of running on the caller's thread.
 */
package com.beldano.sdk;

import base.ResultCallback;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.ViewGroup;

import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.callback.GameConfigDataCallback;
import com.beldano.sdk.callback.GameIndentListener;
import com.beldano.sdk.callback.GameUserDataCallback;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.callback.LoginListener;
import com.beldano.sdk.callback.PayFinishListener;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.callback.RefreshTokenFailListener;
import com.beldano.sdk.callback.ShowAuthNameListener;
import com.beldano.sdk.callback.ShowIndulgeHintListener;
import com.beldano.sdk.callback.UserAuthListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import api.AccountSwitcher;
import d1.ApiConfig;

import exception.ApiError;

import app.dialog.NoticeDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.SplashAdController;
import app.dialog.SwitchAccountDialog;

import app.wechat.WeixinLogin;

import api.AccountSwitchApi;
import x1.AdManager;
import account.GameSession;
import x1.ShareHelper;

import sdk.facade.AwSdkFacade;
import sdk.facade.ChannelInfo;

import java.util.ArrayList;

/**
 * The class holds no instance state, since every field is static, yet its methods are instance
 * methods, so callers reach them through getInstance().
 */
public class AwSDK {
    //登录的监听
    public static volatile LoginListener mLoginListener;

    //支付的监听
    public static volatile PayListener mPayListener;
    //获取游戏配置信息的监听
    public static volatile GameConfigDataCallback gameConfigDataCallback;
    //获取游戏用户数据的监听
    public static volatile GameUserDataCallback gameUserDataCallback;

    //发起实名 监听
    public static volatile ShowAuthNameListener showAuthNameListener;

    //用户认证监听
    public static volatile UserAuthListener userAuthListener;

    //Token过期监听
    public static volatile RefreshTokenFailListener refreshTokenFailListener;


    //游戏关闭支付弹窗的监听
    public static volatile PayFinishListener mPayFinishListener;

    //微信绑定监听
    public static volatile BindWeChatListener bindWeChatListener;
    //防沉迷提示的监听
    public static volatile ShowIndulgeHintListener showIndulgeHintListener;

    /**
     * Assigned only by setAwAdListener; each call replaces the previous listener and null clears
     * it.
     */
    public static volatile AwAdListener awAdListener;

    public static volatile DeviceCodeCallback deviceCodeCallback;

    public static Application mApplication;

    /**
     * Read by bindWeChat for the account-binding path; no method of this class assigns it.
     */
    public static Activity mActivity;

    public static ViewGroup parentLayout;

    /**
     * Created when the class loads, so it already exists before initApplication or init runs; most
     * public methods delegate to this one instance.
     */
    private static final AwSdkFacade awSdkImpl = new AwSdkFacade();

    /**
     * Eager singleton; with the private constructor below, getInstance() is the only way callers
     * obtain an instance.
     */
    private static final AwSDK M_AW_SDK = new AwSDK();

    private AwSDK() {
    }

    public static AwSDK getInstance() {
        return M_AW_SDK;
    }

    /**
     * 开始玩游戏时调用
     */
    public/* static */ void enterGameMain() {
        LogTool.w("aw_method");
        NoticeDialog.onEnterGameMain();
    }

    public /* static */ void adReport(AdReportData awAdReportData) {
        LogTool.w("aw_method");
        awSdkImpl.reportAd(awAdReportData);
    }

    public /* static */ void gameReport(GameReportData gameReportData) {
        LogTool.w("aw_method");
        awSdkImpl.reportGameData(gameReportData);
    }

    /**
     * 广告位加载
     *
     * @param adslotId 广告位ID
     */
    public /* static */ void loadAd(Activity activity, String adslotId) {
        LogTool.w("aw_method", adslotId);
        // The boolean is the only difference from showAd: true for this load call, false for the
        // show call.
        AdManager.requestAd(activity, adslotId, true);
    }

    /**
     * 展示广告
     *
     * @param adslotId 广告位ID
     */
    public /* static */ void showAd(Activity activity, String adslotId) {
        LogTool.w("aw_method", adslotId);
        AdManager.requestAd(activity, adslotId, false);
    }

    /**
     * 订单号检查
     *
     * @param outTradeNo
     */
    public /* static */ void indentCheck(String outTradeNo, IndentCheckListener indentCheckListener) {
        LogTool.w("aw_method");
        AccountSwitcher.indentCheck(outTradeNo, indentCheckListener);
    }

    /**
     * 获取实际渠道号id
     *
     * @return 返回 实际渠道号id
     */
    public /* static */ String getRealChannelId() {
        LogTool.w("aw_method");
        return ChannelInfo.realChannelId;
    }

    /**
     * 获取渠道号id
     *
     * @return 返回 渠道号id
     */
    public /* static */ String getChannelId() {
        LogTool.w("aw_method");
        // Always returns the fixed literal, unlike getRealChannelId and getChannelType, which read
        // ChannelInfo.
        return "sdkaw";
    }

    public /* static */ String getChannelType() {
        LogTool.w("aw_method");
        return ChannelInfo.channelType;
    }

    /**
     * 游戏玩家上报用户数据接口，角色登录时调用（或者创建角色的时候调用）
     *
     * @param dataString 游戏玩家上报数据字符串
     */
    public /* static */ void saveUserGameData(String dataString) {
        LogTool.w("aw_method");
        awSdkImpl.saveUserGameData(dataString);
    }

    /**
     * 获取用户数据 从后台获取
     * gameUserDataCallback 获取的回调
     */
    public /* static */ void getUserGameData(GameUserDataCallback gameUserDataCallback) {
        LogTool.w("aw_method");
        // Despite the getter name, this only hands the callback to the facade, and the data
        // arrives later through that callback.
        awSdkImpl.setGameUserDataCallback(gameUserDataCallback);
    }

    /**
     * 关键信息上报
     *
     * @param key
     * @param value
     */
    public /* static */ void saveGameConfigData(String key, String value) {
        LogTool.w("aw_method");
        awSdkImpl.reportKeyValue(key, value);
    }

    /**
     * 关键信息获取
     *
     * @param key
     */
    public /* static */ void getGameConfigData(String key, GameConfigDataCallback gameConfigDataCallback) {
        LogTool.w("aw_method");
        awSdkImpl.requestGameConfig(key, gameConfigDataCallback);
    }

    /**
     * 实名认证弹窗展示
     */
    public /* static */ void showAuthNameDialog() {
        LogTool.w("aw_method");
        RealNameAuthDialog.showAuthNameIfNeeded();
    }

    /**
     * 发起实名
     *
     * @param name
     * @param cardNumber
     */
    public/* static */ void applyAuthName(Activity activity, String name, String cardNumber) {
        LogTool.w("aw_method");
        // Before the splash stage finishes, the submission is dropped with no callback and no
        // toast.
        if (!SplashAdController.splashFinished) {
            return;
        }
        // Only onSuccess is overridden, so errors fall through to ResultCallback's own onError
        // handling.
        AccountSwitcher.applyAuthName(activity, name, cardNumber, new ResultCallback<AuthNameBean>() {
            @Override
            public void onSuccess(AuthNameBean result) {
                super.onSuccess(result);
                // A null result or null data leaves the stored auth state unchanged and shows
                // nothing; otherwise the auth fields are saved to GameSession before the float
                // ball web view reloads, and the success toast comes last.
                if (result != null && result.data != null) {
                    AuthNameBean.DataBean dataBean = result.data;
                    GameSession.saveAuthInfo(dataBean.is_adult, dataBean.sex, dataBean.age, dataBean.birth_date, dataBean.left_play_time, dataBean.msg);
                    FloatBallHelper.get().webViewReLoad();
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_success"));
                }
            }
        });
    }

    /**
     * 弹出切换账号的弹窗
     */
    public/* static */ void showSwitchAccountDialog() {
        LogTool.w("aw_method");
        SwitchAccountDialog.show();
    }

    /**
     * 初始化 Application
     */
    public /* static */ void initApplication(Application application) {
        LogTool.w("aw_method");
        awSdkImpl.initApplication(application);
    }

    /**
     * 启动游戏并检测登录状态
     *
     * @param activity 游戏中启动res的Activity，生命周期参照游戏中的一个Activity，保持一致
     */
    public/* static */ void init(Activity activity) {
        LogTool.w("aw_method" + activity.getClass().getName());
        // The log line dereferences activity on the caller's thread, so a null activity throws
        // here before anything is posted.
        MainLooper.getInstance().post(() -> awSdkImpl.initWithActivity(activity));
    }

    public /* static */ void onNewIntent(Intent intent) {
        LogTool.v("aw_method");
        awSdkImpl.onNewIntent(intent);
    }

    public /* static */ void onStart(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityStarted(activity);
    }

    public /* static */ void onRestart(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityRestarted(activity);
    }

    public /* static */ void onResume(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityResume(activity);
    }

    public /* static */ void onPause(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityPaused(activity);
    }

    public /* static */ void onStop(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityStopped(activity);
    }

    public /* static */ void onCreate(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityCreated(activity);
    }

    public /* static */ void onDestroy(Activity activity) {
        LogTool.v("aw_method");
        awSdkImpl.onActivityDestroyed(activity);
    }



    /**
     * Forwards the host activity's onActivityResult arguments unchanged to the facade.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogTool.w("aw_method");
        if (awSdkImpl != null) {
            awSdkImpl.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        LogTool.v("aw_dialog", "hasFocus:" + hasFocus);
        awSdkImpl.onWindowFocusChanged(hasFocus);
    }

    public /* static */ void fastLogin() {
        LogTool.w("aw_method");
        // The two flags are written before checkLoginState is called; fastLogin differs from
        // startLogin only by setting paymentReady to true instead of false.
        SplashAdController.loginReady = true;
        SplashAdController.paymentReady = true;
        awSdkImpl.checkLoginState();
    }

    /**
     * 调出SDK登录界面
     */
    public/* static */ void startLogin() {
        LogTool.w("aw_method");
        SplashAdController.loginReady = true;
        SplashAdController.paymentReady = false;
        awSdkImpl.checkLoginState();
    }

    /**
     * 调出自有支付
     *
     * @param payData
     */
    public /* static */ void pay(PayData payData) {
        LogTool.w("aw_method");
        // A repeat call within 1000 ms, as judged by ClickUtils.isFastClick, returns after a log
        // without posting, so that attempt produces no pay callback.
        if (ClickUtils.isFastClick(1000)) {
            LogTool.w("支付防爆点击");
            return;
        }
        MainLooper.getInstance().post(() -> awSdkImpl.pay(payData));
    }

    public /* static */ void shareText(Activity activity, String title, String description) {
        LogTool.w("aw_method");
        // An empty ApiConfig.baseUrl is taken to mean the API is not yet initialised, so the share
        // is skipped after only a log.
        if (Kits.Empty.check(ApiConfig.baseUrl)) {
            LogTool.w("Api待初始化");
            return;
        }
        ShareHelper.shareText(activity, title, description);
    }

    /**
     * 微信链接分享的方式
     *
     * @param activity
     * @param title       标题
     * @param description 描述
     * @param webUrl      网址链接
     * @param type        WxShareType 微信分享 目标，0对好友，1对朋友圈
     */
    public/* static */ void weChatShareUrl(Activity activity, String title, String description, String webUrl, int type) {
        LogTool.w("aw_method");
        if (Kits.Empty.check(ApiConfig.baseUrl)) {
            LogTool.w("Api待初始化！");
            return;
        }
        ShareHelper.shareUrl(activity, title, description, webUrl, type);
    }

    /**
     * 微信图片分享的方式
     *
     * @param activity
     * @param bitmap   分享图片
     * @param url      本地地址或网络url
     * @param type     WxShareType 微信分享 目标，0对好友，1对朋友圈
     */
    public/* static */ void weChatSharePicture(Activity activity, Bitmap bitmap, String url, int type) {
        LogTool.w("aw_method");
        if (Kits.Empty.check(ApiConfig.baseUrl)) {
            LogTool.w("Api待初始化！");
            return;
        }
        // The bitmap takes priority: with both given, only the bitmap is shared; with a null
        // bitmap and an empty url, nothing is shared and only a log is written.
        if (bitmap == null && Kits.Empty.check(url)) {
            LogTool.w("Bitmap 和 url都为空！");
            return;
        }
        if (bitmap != null) {
            ShareHelper.shareBitmap(activity, bitmap, type);
        } else {
            ShareHelper.shareImageUrl(activity, url, type);
        }
    }

    /**
     * 抖音分享的方法
     */

    public/* static */ void shareDY(ArrayList<String> pathList, int DY_MODE) {
        LogTool.w("aw_method");
        // The share is routed through the facade's permission request on the main thread, with the
        // path list and mode passed through unchanged.
        MainLooper.getInstance().post(() -> awSdkImpl.requestPermissions(pathList, DY_MODE));
    }

    /**
     * 退出
     */
    public/* static */ void logout() {
        LogTool.w("aw_method");
        awSdkImpl.logout();
    }

    /**
     * 接口通知
     *
     * @param iLoginListener
     */
    public /* static */ void setLoginListener(LoginListener iLoginListener) {
        LogTool.w("aw_method");
        // The login and pay listeners are handed to the facade; these two setters do not assign
        // the mLoginListener or mPayListener fields here.
        awSdkImpl.setLoginListener(iLoginListener);
    }

    /**
     * 接口通知
     *
     * @param iPayListener
     */
    public /* static */ void setPayListener(PayListener iPayListener) {
        LogTool.w("aw_method");
        awSdkImpl.setPayListener(iPayListener);
    }

    /**
     * 发起实名的回调
     *
     * @param showAuthNameListener
     */
    public /* static */ void setShowAuthNameListener(ShowAuthNameListener showAuthNameListener) {
        LogTool.w("aw_method");
        // This setter and the ones below only store the listener in a static field, so a later
        // call replaces the earlier listener and null clears it.
        AwSDK.showAuthNameListener = showAuthNameListener;
    }

    /**
     * 认证结果回调
     *
     * @param userAuthListener
     */
    public /* static */ void setUserAuthListener(UserAuthListener userAuthListener) {
        LogTool.w("aw_method");
        AwSDK.userAuthListener = userAuthListener;
    }

    /**
     * token过期监听，需要游戏客户端自行处理登陆逻辑，例如弹出sdk登陆窗口，重新登录sdk
     *
     * @param refreshTokenFailListener
     */
    public /* static */ void setRefreshTokenFailListener(RefreshTokenFailListener refreshTokenFailListener) {
        LogTool.w("aw_method");
        AwSDK.refreshTokenFailListener = refreshTokenFailListener;
    }

    /**
     * 每次游戏支付完成SDK弹窗关闭时的回调
     *
     * @param mPayFinishListener
     */
    public /* static */ void setPayFinishListener(PayFinishListener mPayFinishListener) {
        LogTool.w("aw_method");
        AwSDK.mPayFinishListener = mPayFinishListener;
    }

    /**
     * 绑定微信成功的回调
     *
     * @param bindWeChatListener
     */
    public /* static */ void bindWeChat(BindWeChatListener bindWeChatListener) {
        LogTool.w("aw_method");
        // The listener is stored before the checks that follow, so it stays registered even when
        // the call returns early.
        AwSDK.bindWeChatListener = bindWeChatListener;
        if (!SplashAdController.splashFinished) {
            ToastUtil.toast(ResourceUtil.getString("aw_please_wait_sdk_init"));
            return;
        }
        if (AccountSwitchApi.isIntercepted()) {
            return;
        }
        // With no WeChat app id configured, binding goes through AccountSwitcher.bindAccount on
        // mActivity with "authorize"; otherwise the WeChat authorisation flow starts.
        if (Kits.Empty.check(Constants.WX_APP_ID)) {
            AccountSwitcher.bindAccount(mActivity, "authorize");
        } else {
            WeixinLogin.startAuth();
        }
    }

    /**
     * 设置游戏服务器通知主动上报用户游戏服ID接口
     *
     * @param reportGameId
     */
    public /* static */ void setReportGameId(String reportGameId) {
        LogTool.w("aw_method reportGameId：" + reportGameId);
        // Null keeps the previous id; an empty string is stored as given.
        if (reportGameId == null) {
            return;
        }
        Constants.REPORT_GAME_ID = reportGameId;
    }

    //防沉迷提示的回调
    public /* static */ void setShowIndulgeHintListener(ShowIndulgeHintListener showIndulgeHintListener) {
        LogTool.w("aw_method");
        AwSDK.showIndulgeHintListener = showIndulgeHintListener;
    }

    //广告回调
    public /* static */ void setAwAdListener(AwAdListener awAdListener) {
        LogTool.w("aw_method");
        AwSDK.awAdListener = awAdListener;
    }

    //获取设备码的回调
    public /* static */ void setDeviceCodeCallback(DeviceCodeCallback deviceCodeCallback) {
        AwSDK.deviceCodeCallback = deviceCodeCallback;
    }

    //打开浮标窗口
    public /* static */ void showFloatBall() {
        LogTool.w("aw_method");
        // The float ball show and hide calls are posted, so they run later on the main thread, not
        // before this method returns.
        MainLooper.getInstance().post(awSdkImpl::showFloatBall);
    }

    //打开游戏内自定义链接
    public /* static */ void showWebViewDialog(String url) {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(() -> awSdkImpl.showWebDialog(url));
    }

    //隐藏浮标窗口
    public /* static */ void hintFloatBall() {
        LogTool.w("aw_method");
        MainLooper.getInstance().post(awSdkImpl::hideFloatBall);
    }

    //判断是否模拟器
    public /* static */ boolean isEmulator(Activity activity) {
        LogTool.w("aw_method");
        // Unlike the posted calls, this runs synchronously on the caller's thread and returns the
        // facade's answer directly.
        return awSdkImpl.isEmulator(activity);
    }

    /**
     * 查询订单状态
     */
    public /* static */ void queryGameIndent(String outTradeNo, GameIndentListener gameIndentListener) {
        LogTool.w("aw_method");
        if (!SplashAdController.splashFinished) {
            // Result codes: 0 before the splash ends or on a request error, 2 when the result or
            // its data is null or status is 0, and 1 otherwise, so for example status 3 yields 1.
            // A null gameIndentListener throws on each of these paths.
            gameIndentListener.onResult(0);
            return;
        }
        AccountSwitcher.queryIndentStatus(outTradeNo, new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean result) {
                super.onSuccess(result);
                if (result == null || result.data == null || result.data.status == 0) {
                    gameIndentListener.onResult(2);
                } else {
                    gameIndentListener.onResult(1);
                }
            }

            @Override
            public void onError(ApiError error) {
                gameIndentListener.onResult(0);
            }
        });
    }

    /**
     * 游戏自定义关闭功能
     */
    public /* static */ void exit(Activity activity, ExitListener exitListener) {
        LogTool.w("aw_method");
        awSdkImpl.exit(activity, exitListener);
    }


}
