/*
 * Wraps the backend calls of the account, version, notice and pay flows around HttpManager.post,
 * building params from key-value pairs and URLs from ApiConfig at call time. Several answers start
 * follow-up chains: checkVersion either opens the update dialog or hands over to the notices;
 * onGameEntered fetches notices, then rankings, going on after either fails, and showNext walks
 * the shared indices in NoticeDialog and RankBannerDialog. pay orders first and then runs the
 * wallet for the pay type, or detours through the real-name dialog.
 */
package api;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.AuthNameBean;
import com.beldano.sdk.bean.BalanceBean;
import com.beldano.sdk.bean.BindWXBean;
import com.beldano.sdk.bean.CheckVersionBean;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.NoticeBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayHandData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.bean.RankingBean;
import com.beldano.sdk.bean.RedWhiteConfigBean;
import com.beldano.sdk.callback.BindWeChatListener;
import com.beldano.sdk.callback.IndentCheckListener;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.dialog.BindPhoneDialog;
import app.dialog.NoticeDialog;
import app.dialog.PayIndentQueryDialog;
import app.dialog.PcPayDialog;
import app.dialog.RankBannerDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.RegainVersionDialog;
import app.dialog.UpdateDialog;
import app.wechat.WeixinLogin;
import base.CustomDialog;
import base.ResultCallback;
import d1.ApiConfig;
import exception.ApiError;
import sdk.facade.SdkCallbackNotifier;

/**
 * The backend requests of the account, pay, notice and version flows, and what follows their
 * answers.
 */
public class AccountSwitcher {

    /**
     * Params from key, value pairs.
     */
    private static Map<String, String> params(String... keyValues) {
        Map<String, String> params = new HashMap<>();
        // Pairs are read two at a time; an odd trailing key has no value and is dropped, e.g.
        // ("a","1","b") gives only a=1.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        return params;
    }

    private static String url(String path) {
        // Read on every call, so a base address set after startup is used by all later requests.
        return ApiConfig.baseUrl + path;
    }

    /**
     * Pay paths go to the pay address, or to the base address before the config has given one.
     */
    private static String payUrl(String path) {
        // With no payUrl yet, "/pay/order" is appended to baseUrl; once payUrl is set, it is
        // appended to that instead.
        return (Kits.Empty.check(ApiConfig.payUrl) ? ApiConfig.baseUrl : ApiConfig.payUrl) + path;
    }

    /**
     * Same as {@link AccountSwitchApi#switchAccount(int)}.
     */
    public static void logout(int logoutType) {
        AccountSwitchApi.switchAccount(logoutType);
    }

    // ----------------------------------------------------------------- account

    /**
     * Real-name request (name and id card).
     */
    public static void applyAuthName(Activity activity, String name, String idCard, ResultCallback<AuthNameBean> cb) {
        HttpManager.post(url("/user/auth_name"), params("name", name, "id_card", idCard), AuthNameBean.class, cb);
    }

    public static void getRedWhiteConfig(ResultCallback<RedWhiteConfigBean> cb) {
        HttpManager.post(url("/user/red_white"), params(), RedWhiteConfigBean.class, cb);
    }

    /**
     * Verification code for a bind ({@code bind_first} for the first bind after login).
     */
    public static void sendVerifyCode(Activity activity, boolean isFirstBind, String phone, ResultCallback<SendCodeResult> cb) {
        sendVerifyCode(activity, phone, isFirstBind ? "bind_first" : "bind", cb);
    }

    /**
     * @param type {@code login}, {@code bind} or {@code bind_first}
     */
    public static void sendVerifyCode(Activity activity, String phone, String type, ResultCallback<SendCodeResult> cb) {
        HttpManager.post(url("/user/send_code"), params("phone", phone, "type", type), SendCodeResult.class, cb);
    }

    public static void bindPhone(Activity activity, String phone, String code, String token, ResultCallback<SendCodeResult> cb) {
        HttpManager.post(url("/user/bind_phone"), params("phone", phone, "code", code, "token", token),
                SendCodeResult.class, cb);
    }

    /**
     * Sends both passwords as MD5; the answer carries a new token, which replaces the old one.
     */
    public static void changePassword(Activity activity, String oldPwd, String newPwd, String againPwd, ResultCallback<LoginResultBean> cb) {
        // Both passwords are hashed with MD5Util before they go into the params.
        Map<String, String> params = params("old_pwd", MD5Util.md5Encode(oldPwd), "new_pwd", MD5Util.md5Encode(newPwd));
        HttpManager.post(url("/user/change_pwd"), params, LoginResultBean.class, new ResultCallback<LoginResultBean>() {
            @Override
            public void onSuccess(LoginResultBean result) {
                // The token is replaced in memory and in storage before the caller's callback
                // runs; an answer without a token keeps the current one.
                if (result.data != null && !Kits.Empty.check(result.data.token)) {
                    SendCodeResult.token = result.data.token;
                    MMKVUtils.saveToken(result.data.token);
                }
                cb.onSuccess(result);
            }

            @Override
            public void onError(ApiError error) {
                cb.onError(error);
            }
        });
    }

    /**
     * Binds the account without WeChat's app (no WeChat app id configured).
     */
    public static void bindAccount(Activity activity, String type) {
        postBind(url("/user/bind_account"), params("type", type));
    }

    /**
     * Binds the WeChat account that WeChat's auth code stands for.
     */
    public static void bindWeChat(String wxCode) {
        postBind(url("/user/bind_wx"), params("wx_code", wxCode));
    }

    /**
     * The bind answer goes to the game's BindWeChatListener; a failure is toasted.
     */
    private static void postBind(String url, Map<String, String> params) {
        HttpManager.post(url, params, BindWXBean.class, new ResultCallback<BindWXBean>() {
            @Override
            public void onSuccess(BindWXBean result) {
                // The base callback runs first, then the game's listener; a bind answer without
                // data reports an empty string.
                super.onSuccess(result);
                BindWeChatListener listener = AwSDK.bindWeChatListener;
                if (listener != null) {
                    listener.onSuccess(result.data != null ? result.data.weixin_info : "");
                }
            }
        });
    }

    // ----------------------------------------------------------------- version

    /**
     * Asks for the latest version: a newer one opens UpdateDialog, none lets the notice flow go
     * on, a failed request offers a retry (RegainVersionDialog).
     */
    public static void checkVersion() {
        String current = Kits.Package.getVersionName();
        // The installed version name, compared below with the answer's version_name and sent to
        // the backend.
        HttpManager.post(url("/sdk/check_version"), params("version", current), CheckVersionBean.class,
                new ResultCallback<CheckVersionBean>() {
                    @Override
                    public void onSuccess(CheckVersionBean result) {
                        super.onSuccess(result);
                        // Example: installed "1.9" and latest "1.10" opens UpdateDialog; equal
                        // versions skip it.
                        if (result.data != null && isNewer(result.data.version_name, current)) {
                            UpdateDialog.showVersionDialog(result.data);
                        }
                        // While the update dialog is up the notices wait; otherwise the notice
                        // flow goes on from here.
                        if (!UpdateDialog.versionDialogShowing) {
                            NoticeDialog.onAppResumed();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        LogTool.e("checkVersion:" + error.getMessage());
                        // A failed check offers a retry dialog and does not start the notices from
                        // this callback.
                        new RegainVersionDialog().showDialog();
                    }
                });
    }

    /**
     * Compares dotted versions number by number ("1.10" is newer than "1.9").
     */
    private static boolean isNewer(String latest, String current) {
        if (Kits.Empty.check(latest)) {
            return false;
        }
        String[] a = latest.split("\\.");
        String[] b = Kits.Empty.check(current) ? new String[0] : current.split("\\.");
        // Missing parts count as 0, so "1.2" and "1.2.0" are equal and not newer.
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            long x = i < a.length ? number(a[i]) : 0;
            long y = i < b.length ? number(b[i]) : 0;
            if (x != y) {
                // The first differing part decides: "1.10" against "1.9" compares 10 with 9 at
                // index 1 and is newer.
                return x > y;
            }
        }
        return false;
    }

    private static long number(String part) {
        // Non-digits are stripped, so "3b" counts as 3 and a part without digits as 0.
        String digits = part.replaceAll("\\D", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    // ----------------------------------------------------------------- notices and rankings

    /**
     * The game has entered its main screen: fetch the notices, then the rank banners, then show
     * them in that order (then the bind-phone check).
     */
    public static void onGameEntered() {
        // Set before the requests, so the game counts as running while the notices load.
        NoticeDialog.isGameRunning = true;
        HttpManager.post(url("/sdk/notice"), params(), NoticeBean.class, new ResultCallback<NoticeBean>() {
            @Override
            public void onSuccess(NoticeBean result) {
                super.onSuccess(result);
                fetchRankings(result.data);
            }

            @Override
            public void onError(ApiError error) {
                LogTool.e("notice:" + error.getMessage());
                // A failed notice request still fetches rankings with no notices, so the chain
                // always reaches startShowing.
                fetchRankings(null);
            }
        });
    }

    private static void fetchRankings(List<NoticeBean.DataBean> notices) {
        HttpManager.post(url("/sdk/ranking"), params(), RankingBean.class, new ResultCallback<RankingBean>() {
            @Override
            public void onSuccess(RankingBean result) {
                super.onSuccess(result);
                startShowing(notices, result.data);
            }

            @Override
            public void onError(ApiError error) {
                LogTool.e("ranking:" + error.getMessage());
                // Likewise, failed rankings still show the notices alone.
                startShowing(notices, null);
            }
        });
    }

    private static void startShowing(List<NoticeBean.DataBean> notices, List<RankingBean.DataBean> ranks) {
        // Every round restarts from the first notice and banner; null lists become empty so
        // showNext can tell loaded from still loading.
        NoticeDialog.noticeIndex = 0;
        NoticeDialog.notices = notices != null ? notices : new ArrayList<>();
        RankBannerDialog.rankIndex = 0;
        RankBannerDialog.bannerShown = false;
        RankBannerDialog.rankList = ranks != null ? ranks : new ArrayList<>();
        showNext();
    }

    /**
     * Shows what comes next: the current notice unless it is already on screen, else the rank
     * banners once, else (no banners) the bind-phone check once. Waits while the lists are still
     * loading or the float ball's web page is open (its closing goes on from there).
     */
    public static void showNext() {
        List<NoticeBean.DataBean> notices = NoticeDialog.notices;
        List<RankingBean.DataBean> ranks = RankBannerDialog.rankList;
        CustomDialog webDialog = FloatBallHelper.get().webDialog;
        // Null lists mean startShowing has not run yet; an open or pending web page pauses the
        // chain.
        if (notices == null || ranks == null || (webDialog != null && (webDialog.isShowing() || webDialog.pendingShow))) {
            return;
        }
        int index = NoticeDialog.noticeIndex;
        // The index is not advanced here; one notice is handled per call, and only an entry not
        // yet marked isShow is shown.
        if (index < notices.size()) {
            NoticeBean.DataBean notice = notices.get(index);
            if (notice != null && !notice.isShow) {
                NoticeDialog.showNotice(index);
            }
            return;
        }
        if (RankBannerDialog.bannerShown) {
            return;
        }
        if (ranks.isEmpty()) {
            // With no banners the flag is set at once, so the bind-phone check runs only once per
            // round.
            RankBannerDialog.bannerShown = true;
            BindPhoneDialog.checkBindPhone();
        } else {
            RankBannerDialog.showRank(0);
            // The flag follows the first entry's isShow after showRank, so it stays false, and a
            // later call tries again, unless that entry got marked shown.
            RankBannerDialog.bannerShown = ranks.get(0) != null && ranks.get(0).isShow;
        }
    }

    // ----------------------------------------------------------------- pay

    /**
     * True when the config's real-name strategy covers paying ("pay") and the user is not
     * certified.
     */
    private static boolean needsAuthBeforePay() {
        String strategy = Constants.NAME_AUTH_STRATEGY;
        if (strategy == null || !strategy.toLowerCase().contains("pay")) {
            return false;
        }
        LoginResultBean.DataBean user = MMKVUtils.getUserInfo();
        // No saved user counts as not certified, so the real-name dialog comes first.
        return user == null || !"1".equals(user.is_cert);
    }

    /**
     * Orders at the backend and pays it: Alipay's wallet on a worker thread then the order query
     * dialog, WeChat's wallet (its entry activity opens the query dialog), or platform coins
     * (paid by the order itself). A user the config requires to be certified first gets the
     * real-name dialog, which resumes this pay after a successful auth.
     *
     * @param payType one of {@link Constants.PayType}
     */
    public static void pay(String payType, PayData payData, ResultCallback<PayResultBean> cb) {
        if (needsAuthBeforePay()) {
            // The pay arguments travel with the dialog so the pay can resume after auth without
            // the game asking again.
            RealNameAuthDialog.launchAuthName(true, new PayHandData(payType, payData, cb));
            return;
        }
        Map<String, String> params = params("pay_type", payType, "order_num", payData.orderNum,
                "amount", payData.amount, "goods_id", payData.goodsId, "goods_name", payData.goodsName,
                "ext", payData.ext, "server_id", payData.serverId, "role_id", payData.roleId);
        HttpManager.post(payUrl("/pay/order"), params, PayResultBean.class, new ResultCallback<PayResultBean>() {
            @Override
            public void onSuccess(PayResultBean result) {
                // The caller hears of the order before any wallet starts, even when the order data
                // is missing.
                cb.onSuccess(result);
                if (result.data == null) {
                    LogTool.e("pay order is null !!!");
                    return;
                }
                // The backend's order number and the type are stored on payData, which then goes
                // to the saved indent and the query dialog.
                payData.setSdkOrderNum(result.data.ORDER_NO);
                payData.setPayType(payType);
                startWallet(payType, payData, result.data);
            }

            @Override
            public void onError(ApiError error) {
                cb.onError(error);
                // The game's pay failure gets the game's own order number, goods id and ext plus
                // the error message.
                SdkCallbackNotifier.notifyPayFail(payData.orderNum, payData.goodsId, payData.ext, error.getMessage());
            }
        });
    }

    private static void startWallet(String payType, PayData payData, PayResultBean.DataBean order) {
        Activity activity = AwSDK.mActivity;
        switch (payType) {
            case Constants.PayType.PAY_ALIPAY:
                AppExecutors.getInstance().networkIO().execute(() -> {
                    // payV2 blocks until the wallet returns, hence the worker thread; its answer
                    // is only logged, and the outcome comes from the order query.
                    Map<String, String> answer = new PayTask(activity).payV2(order.response, true);
                    LogTool.w("alipay:" + answer);
                    MainLooper.getInstance().post(() -> {
                        // Back on the main looper, the indent is saved before the query dialog
                        // opens.
                        MMKVUtils.savePayIndent(payData);
                        new PayIndentQueryDialog().showDialog(payData);
                    });
                });
                break;
            case Constants.PayType.PAY_WEIXIN:
                WeixinLogin.pay(activity, order, payData);
                break;
            case Constants.PayType.PAY_PC:
                // No wallet step: the order request itself paid with coins, so success is reported
                // at once.
                ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                SdkCallbackNotifier.notifyPaySuccess(payData.orderNum, payData.goodsId, payData.ext);
                break;
            default:
                LogTool.e("unknown pay type:" + payType);
                break;
        }
    }

    /**
     * Platform-coin pay: asks for the balance and the coins this order needs, then PcPayDialog.
     */
    public static void payWithCoin(PayData payData) {
        HttpManager.post(payUrl("/pay/balance"), params("amount", payData.amount), BalanceBean.class,
                new ResultCallback<BalanceBean>() {
                    @Override
                    public void onSuccess(BalanceBean result) {
                        super.onSuccess(result);
                        // A missing data object is replaced by an empty bean, so the dialog still
                        // opens with its default values.
                        BalanceBean.DataBean balance = result.data != null ? result.data : new BalanceBean.DataBean();
                        PcPayDialog.platformBalance = balance.platform_balance;
                        PcPayDialog.pcCoins = balance.need_coin;
                        PcPayDialog.show(payData);
                    }
                });
    }

    public static void queryIndentStatus(String orderNo, ResultCallback<IndentStatusBean> cb) {
        HttpManager.post(payUrl("/pay/status"), params("order_no", orderNo), IndentStatusBean.class, cb);
    }

    /**
     * Order check for the game: 1 paid, 2 not paid, 0 unknown (request failed), the codes of
     * queryGameIndent.
     */
    public static void indentCheck(String orderNo, IndentCheckListener listener) {
        queryIndentStatus(orderNo, new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean result) {
                super.onSuccess(result);
                // Example: status 0 or no data gives 2 (not paid); any other status, e.g. 1, gives
                // 1.
                listener.onResult(result.data == null || result.data.status == 0 ? 2 : 1);
            }

            @Override
            public void onError(ApiError error) {
                LogTool.e("indentCheck:" + error.getMessage());
                // Only a failed request yields 0.
                listener.onResult(0);
            }
        });
    }
}
