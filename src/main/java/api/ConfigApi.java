/*
 * Fetches the SDK config and spreads it over static settings that other code reads. requestConfig
 * posts to the current base address. On a usable answer, applyConfig persists the config and
 * overwrites Constants, ApiConfig, dialog flags and float-ball fields; then the WeChat app id is
 * requested separately and the splash check may run. Because applyConfig can replace
 * ApiConfig.baseUrl, every later request goes to the new address, including the WeChat request
 * started right after it. The config must be applied before the caller's callback and the splash
 * check, so that both see the new values.
 */
package api;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.bean.SdkConfigBean.DataBean;
import com.beldano.sdk.bean.WXConfigBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.dialog.BannerDialog;
import app.dialog.BindPhoneDialog;
import app.dialog.RealNameAuthDialog;
import app.dialog.RegainConfigDialog;
import app.dialog.SplashAdController;
import app.dialog.UpdateDialog;
import base.ResultCallback;
import d1.ApiConfig;
import exception.ApiError;
import report.GameDataReporter;

/**
 * Fetches the SDK config from the backend, saves it and applies it to the settings the SDK reads.
 */
public class ConfigApi {

    /**
     * Ad reports are sent only when the config asks for them (is_client_ad_report == 1).
     */
    public static volatile boolean adReportEnabled;

    /**
     * Server and role ids are blanked from game reports when the config turns role reporting off
     * (is_role_report != 1).
     */
    public static volatile boolean clearRoleInfo;

    /**
     * Requests the config. On success it is applied, cb is told and the splash check runs (once,
     * until the splash has finished). On failure the player gets the message and, for the
     * background request (cb null), the reload dialog; a caller's cb handles its own failure.
     */
    public static void requestConfig(boolean showProgress, ResultCallback<SdkConfigBean> cb) {
        // The dialog is shown only while the SDK activity is alive. HttpManager.deliver dismisses
        // it on either outcome, so neither branch below has to.
        if (showProgress) {
            Activity activity = AwSDK.mActivity;
            if (!ContextUtil.isDestroy(activity)) {
                ProgressDialogUtil.getInstance().show(activity);
            }
        }
        // HttpManager.buildParams adds the common params and sign to the empty map. The answer
        // arrives on the main looper, so the callbacks below may touch UI.
        HttpManager.post(ApiConfig.baseUrl + "/sdk/config", new HashMap<>(), SdkConfigBean.class,
                new ResultCallback<SdkConfigBean>() {
                    @Override
                    public void onSuccess(SdkConfigBean bean) {
                        // A 200 answer without data goes through onError, so the caller or the
                        // reload dialog handles it the same way as a network failure.
                        if (bean == null || bean.data == null) {
                            onError(new ApiError(-1, ResourceUtil.getString("aw_game_config_empty_hint")));
                            return;
                        }
                        // Applying first matters: requestWeixinConfig reads ApiConfig.baseUrl,
                        // which applyConfig may just have replaced, and cb and the splash check
                        // then see the new Constants.
                        applyConfig(bean);
                        requestWeixinConfig();
                        if (cb != null) {
                            cb.onSuccess(bean);
                        }
                        if (!SplashAdController.splashFinished) {
                            SplashAdController.checkSplash();
                        }
                    }

                    @Override
                    public void onError(ApiError error) {
                        LogTool.e("config request failed: " + error.getType() + " " + error.getMessage());
                        if (cb != null) {
                            // The caller (RegainConfigDialog) keeps its dialog open; its callback
                            // shows the message.
                            cb.onError(error);
                            return;
                        }
                        ToastUtil.toast(error.getMessage());
                        // With no caller to report to, the background request offers a reload
                        // dialog so the SDK is not left without a config.
                        RegainConfigDialog.show();
                    }
                });
    }

    /**
     * The WeChat app id has its own answer; without one, WeChat binding goes through the account
     * bind (AwSDK.bindWeChat).
     */
    private static void requestWeixinConfig() {
        HttpManager.post(ApiConfig.baseUrl + "/sdk/wx_config", new HashMap<>(), WXConfigBean.class,
                new ResultCallback<WXConfigBean>() {
                    @Override
                    public void onSuccess(WXConfigBean bean) {
                        // An answer without data, or with a null weixin_appid, sets the id to ""
                        // and so clears any earlier id.
                        Constants.WX_APP_ID = bean.data == null ? "" : nonNull(bean.data.weixin_appid);
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Failure is only logged and not retried; Constants.WX_APP_ID keeps
                        // whatever it held before.
                        LogTool.e("wx config request failed: " + error.getMessage());
                    }
                });
    }

    /**
     * Saves the config and copies its values to where the SDK reads them.
     */
    private static void applyConfig(SdkConfigBean bean) {
        // The whole answer is persisted first, so readers of MMKVUtils.getSdkConfig, such as
        // LoginApi.needsFirstBind, see the same config the fields below are built from.
        MMKVUtils.saveSdkConfig(bean);
        DataBean data = bean.data;

        // Each list is copied into a fresh ArrayList, so a missing list becomes empty rather than
        // null, and later changes to the bean do not reach Constants.
        Constants.LOGIN_TYPE_LIST1 = copy(data.login_type1);
        Constants.LOGIN_TYPE_LIST2 = copy(data.login_type2);
        Constants.PAY_TYPE_LIST = copy(data.pay_type);
        if (data.pay_no != null) {
            // Channel numbers are replaced only by positive values; a 0 or a missing pay_no keeps
            // the numbers already set.
            if (data.pay_no.weixin > 0) {
                Constants.WX_PAY_CHANNEL_NO = data.pay_no.weixin;
            }
            if (data.pay_no.alipay > 0) {
                Constants.ALI_PAY_CHANNEL_NO = data.pay_no.alipay;
            }
        }

        // Agreement pages come from the link list by key.
        List<DataBean.LinkBean> links = data.link == null ? new ArrayList<>() : new ArrayList<>(data.link);
        Constants.LINK_DATA_LIST = links;
        // linkUrl scans the whole list for each key, so with two "privacy" entries that both have
        // urls, the later one wins.
        Constants.AGREEMENT_URL = linkUrl(links, "agreement");
        Constants.PRIVACY_URL = linkUrl(links, "privacy");
        Constants.CHILDREN_URL = linkUrl(links, "children");

        // Customer service.
        Constants.KEFU_BEAN = data.kefu;
        // The service dialog is available when any one of qq, weixin, phone or contact_kefu is
        // non-empty; a kefu object with all four empty gives false.
        Constants.IS_SHOW_SERVICE_DIALOG = data.kefu != null && (!Kits.Empty.check(data.kefu.qq)
                || !Kits.Empty.check(data.kefu.weixin) || !Kits.Empty.check(data.kefu.phone)
                || !Kits.Empty.check(data.kefu.contact_kefu));
        Constants.KEFU_MENU_URL = data.kefu_menu;
        Constants.PC_CHARGE_MENU = data.pc_charge_menu == null ? "" : data.pc_charge_menu;
        // The update dialog offers service when either the service dialog above or the kefu_menu
        // page exists.
        UpdateDialog.serviceEnabled = Constants.IS_SHOW_SERVICE_DIALOG || !Kits.Empty.check(data.kefu_menu);
        // update_type 1: the update apk is downloaded in the SDK; otherwise the browser fetches it.
        UpdateDialog.useBrowserDownload = data.update_type != 1;

        // Real-name strategy.
        DataBean.AuthNameBean auth = data.name_auth;
        // Without name_auth, the previous strategy values stay in Constants; in that case only
        // authHint below is reset to "".
        if (auth != null) {
            Constants.NAME_AUTH_STRATEGY = nonNull(auth.name_auth_strategy);
            Constants.GIFT_CODE = nonNull(auth.gift_code);
            Constants.GIFT_IMG_URL = nonNull(auth.gift_img);
            Constants.CHANGE_TYPE = nonNull(auth.change_type);
            Constants.WORKDAY_LIMIT = auth.workday_limit;
            Constants.HOLIDAY_LIMIT = auth.holiday_limit;
            Constants.EXP_LIMIT = auth.exp_limit;
            // Only the value 1 marks a holiday; every other value counts as not a holiday.
            Constants.IS_HOLIDAY = auth.is_holiday == 1;
            Constants.EXPIRE_GUIDE = auth.expire_guide;
        }
        RealNameAuthDialog.authHint = auth == null ? "" : nonNull(auth.msg);

        // Report proportions.
        if (data.report != null) {
            // Proportions are copied as given; without a report object, the earlier ones remain.
            Constants.REG_REPORT_PROPORTION = data.report.reg;
            Constants.PAY_REPORT_PROPORTION = data.report.pay;
            Constants.ACTIVATE_REPORT_PROPORTION = data.report.activate;
            Constants.SINCE_RETURN_PERIOD = data.report.since_return_period;
        }

        // A new HashMap is used, so a missing channel_ad gives an empty map instead of null.
        Constants.CONFIG_AD_IDS = data.channel_ad == null ? new HashMap<>() : new HashMap<>(data.channel_ad);
        if (data.aliyun_client_onekey != null) {
            Constants.PHONE_ONE_KEY_SECRET = nonNull(data.aliyun_client_onekey.android);
        }

        // Backend addresses.
        if (data.domain != null) {
            // An empty API_BASE_URL_PHP keeps the current base address. Pay and event addresses
            // fall back to whichever base address is in effect, so they are set after it. Example:
            // base "host/api/" becomes "host/api", and an empty PAY_URL then makes payUrl
            // "host/api" as well.
            if (!Kits.Empty.check(data.domain.API_BASE_URL_PHP)) {
                ApiConfig.baseUrl = HttpManager.trimSlash(data.domain.API_BASE_URL_PHP);
            }
            ApiConfig.payUrl = Kits.Empty.check(data.domain.PAY_URL)
                    ? ApiConfig.baseUrl : HttpManager.trimSlash(data.domain.PAY_URL);
            ApiConfig.eventUrl = Kits.Empty.check(data.domain.EVENT_URL)
                    ? ApiConfig.baseUrl : HttpManager.trimSlash(data.domain.EVENT_URL);
        }
        // The report address changes only when a non-empty host is given; the port is passed as it
        // comes.
        if (data.tcp != null && !Kits.Empty.check(data.tcp.host)) {
            GameDataReporter.setAddress(data.tcp.host, data.tcp.port);
        }

        // Both flags are rewritten on every apply: any value other than 1 turns ad reports off and
        // role clearing on.
        adReportEnabled = data.is_client_ad_report == 1;
        clearRoleInfo = data.is_role_report != 1;

        // Float ball and its web pages.
        FloatBallHelper.FLOAT_URL = data.menu;
        FloatBallHelper.NAME_AUTH_FLOAT_URL = data.name_auth_menu;
        FloatBallHelper.MENU_URL_LIST = data.h5_menu == null ? new ArrayList<>() : new ArrayList<>(data.h5_menu);
        // Without float_ball, the ball is hidden, but BannerDialog.canShow keeps its earlier
        // value.
        if (data.float_ball != null) {
            FloatBallHelper.isShowFloat = data.float_ball.is_float == 1;
            BannerDialog.canShow = data.float_ball.is_show_banner == 1;
        } else {
            FloatBallHelper.isShowFloat = false;
        }
        // Full screen needs switch_data to be present with is_full_screen equal to 1; anything
        // else gives false.
        FloatBallHelper.isFullScreen = data.switch_data != null && data.switch_data.is_full_screen == 1;

        // Bind-phone reminder.
        if (data.bind_phone != null) {
            // Without bind_phone, the reminder is off and newUserDays keeps its earlier value.
            BindPhoneDialog.checkEnabled = data.bind_phone.is_pop == 1;
            BindPhoneDialog.newUserDays = data.bind_phone.reg_after_day;
        } else {
            BindPhoneDialog.checkEnabled = false;
        }
    }

    /**
     * Never returns null: a null list becomes a new empty list, and any other list becomes a
     * shallow copy.
     */
    private static List<String> copy(List<String> list) {
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    /**
     * Strings passed through here reach Constants as "" instead of null.
     */
    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    /**
     * URL of the last link with the given key, or "".
     */
    private static String linkUrl(List<DataBean.LinkBean> links, String key) {
        String url = "";
        // There is no early exit: every match overwrites url, which is why the last matching entry
        // wins. Null entries and empty urls are skipped, so a later entry with an empty url does
        // not erase an earlier one.
        for (DataBean.LinkBean link : links) {
            if (link != null && key.equals(link.key) && !Kits.Empty.check(link.url)) {
                url = link.url;
            }
        }
        return url;
    }
}
