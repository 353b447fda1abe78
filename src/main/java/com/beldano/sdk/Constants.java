/*
 * Holds process-wide mutable configuration together with fixed string and int codes shared across
 * the SDK. Most fields are volatile statics written and read by other code; for example,
 * AwSDK.setReportGameId stores REPORT_GAME_ID and AwSDK.bindWeChat reads WX_APP_ID to choose its
 * binding path. Volatile makes each single write visible to other threads, but it does not make
 * read-then-write sequences or list contents atomic. The nested interfaces group constant keys for
 * share targets, logout reasons, login and pay types, menu entries and analytics events.
 */
package com.beldano.sdk;

import com.beldano.sdk.bean.SdkConfigBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Constants {
    /**
     * The empty-string defaults matter: bindWeChat tests WX_APP_ID with Kits.Empty.check, so
     * leaving it empty selects the account-binding path instead of WeChat auth.
     */
    public static volatile String APP_ID = "";
    public static volatile String APP_KEY = "";
    public static volatile String WX_APP_ID = "";
    public static String LOGO_RES;

    /**
     * The lists start empty rather than null, so readers can iterate before any configuration
     * arrives; volatile covers only the reference, so swapping in a whole new list is published to
     * other threads, while changes made inside a list are not.
     */
    public static volatile List<String> LOGIN_TYPE_LIST1 = new ArrayList<>();
    public static volatile List<String> LOGIN_TYPE_LIST2 = new ArrayList<>();
    public static volatile List<String> PAY_TYPE_LIST = new ArrayList<>();
    /**
     * Non-final defaults for each pay channel, which other code can overwrite at run time.
     */
    public static volatile int WX_PAY_CHANNEL_NO = 431;
    public static volatile int ALI_PAY_CHANNEL_NO = 265;

    public static volatile int PC_PAY_CHANNEL_NO = 792;
    /**
     * The identifier fields default to empty strings rather than null.
     */
    public static volatile String ADID = "";
    public static volatile String IMEI = "";
    public static volatile String IMEI2 = "";
    public static volatile String OAID = "";
    public static volatile boolean OAID_IS_RANDOM_CREATE = false;
    //用于区分手机是否处于横屏状态
    public static volatile boolean IS_LANDSCAPE = true;
    public static volatile boolean IS_SHOW_FIRST_START_DIALOG = false;
    public static volatile boolean IS_FAST_LOGIN_SUCCESS_TIME = false;
    /**
     * Starts as an empty list, unlike KEFU_BEAN and CONFIG_AD_IDS, which start as null.
     */
    public static volatile List<SdkConfigBean.DataBean.LinkBean> LINK_DATA_LIST = new ArrayList<>();
    /**
     * Defaults to null, while the agreement, privacy and children URLs below default to empty
     * strings, so readers of this field need a null check.
     */
    public static volatile String KEFU_MENU_URL;
    public static volatile String AGREEMENT_URL = "";
    public static volatile String PRIVACY_URL = "";
    public static volatile String CHILDREN_URL = "";

    public static volatile String IS_SWITCH_IP;

    /**
     * The limits, periods and report proportions all start at zero until something assigns them.
     */
    public static volatile int WORKDAY_LIMIT = 0;
    public static volatile int HOLIDAY_LIMIT = 0;
    public static volatile int EXP_LIMIT = 0;
    public static volatile boolean IS_HOLIDAY = false;
    public static volatile int SINCE_RETURN_PERIOD = 0;
    public static volatile int EXPIRE_GUIDE = 0;
    public static volatile int REG_REPORT_PROPORTION = 0;
    public static volatile int PAY_REPORT_PROPORTION = 0;
    public static volatile int ACTIVATE_REPORT_PROPORTION = 0;

    public static volatile boolean IS_SHOW_SERVICE_DIALOG = false;
    public static volatile boolean IS_ENTER_GAME_MAIN = false;
    public static volatile String PC_CHARGE_MENU = "";
    public static volatile String GIFT_CODE = "";
    public static volatile String GIFT_IMG_URL = "";
    public static volatile String CHANGE_TYPE = "";

    /**
     * Null until assigned, so a lookup before then throws; the map is a plain HashMap, and
     * volatile does not guard changes to its entries.
     */
    public static volatile HashMap<String, String> CONFIG_AD_IDS;
    public static volatile String PHONE_ONE_KEY_SECRET = "";
    public static volatile String NAME_AUTH_STRATEGY = "";
    /**
     * Written by AwSDK.setReportGameId, which ignores null.
     */
    public static volatile String REPORT_GAME_ID = "";
    public static volatile boolean IS_TD = false;

    public static volatile SdkConfigBean.DataBean.KefuBean KEFU_BEAN;

    public static volatile boolean IS_WINDOW_FOCUS_CHANGED = false;

    /**
     * Share target keys in lowercase, separate from the uppercase LoginType and PayType values.
     */
    public interface ShareType {
        String WEIXIN = "weixin";
        String WEIBO = "weibo";
        String QQ = "qq";
    }

    public interface SDKVersionName {
        /**
         * As an interface String constant, this is a compile-time constant and is inlined into
         * each class that uses it, so a change takes effect only after those classes are
         * recompiled.
         */
        String VERSION_NAME = "2.8.4";
    }

    /**
     * Logout reason codes; the four values 1 to 4 are distinct, so a single int identifies the
     * reason.
     */
    public interface LogoutType {
        int SWITCH_ACCOUNT = 1;
        int NEED_RELOGIN = 2;
        int SCREEN_TIME = 3;
        int FROM_GAME = 4;
    }

    /**
     * Each login type value is identical to its constant name, as is each PayType value.
     */
    public interface LoginType {
        String LOGIN_TOKEN = "LOGIN_TOKEN";
        String LOGIN_WEIXIN = "LOGIN_WEIXIN";
        String LOGIN_PHONE = "LOGIN_PHONE";
        String LOGIN_PHONE_PWD = "LOGIN_PHONE_PWD";
        String LOGIN_VISITOR = "LOGIN_VISITOR";
        String LOGIN_USER = "LOGIN_USER";
        String LOGIN_ONEKEY = "LOGIN_ONEKEY";

    }


    public interface PayType {
        String PAY_WEIXIN = "PAY_WEIXIN";
        String PAY_ALIPAY = "PAY_ALIPAY";
        String PAY_PC = "PAY_PC";
    }

    public interface MenuType {
        String SHARE = "share";
        String REDPACKET = "redpacket";
        String ACTIVITY = "activity";
        String RANK = "rank";
        String SERVICES = "services";
        String MY = "my";
        String ACMY = "acmy";
        String GIFT = "gift";
        String COMMUNITY = "community";
        String MORE = "more";
    }


    /**
     * Analytics event names; most use lowercase underscores with an app_ prefix, and a constant's
     * name does not always match its value, as with APP_CLOSE_PAY, whose value is
     * "app_pay_window_close".
     */
    public interface EventKey {
        String APP_SHOW_AGREEMENT_PRIVACY = "app_show_agreement_privacy";
        String APP_AGREEMENT_PRIVACY_CLICK_AGREE = "app_agreement_privacy_click_agree";
        String APP_AGREEMENT_PRIVACY_CLICK_REJECT = "app_agreement_privacy_click_reject";
        String APP_CLICK_FLOAT_BALL = "app_click_float_ball";
        String APP_SHOW_BANNER = "app_show_banner";
        String APP_CLICK_ROLL_MSG = "app_click_roll_msg";
        String APP_CLOSE_ROLL_MSG = "app_close_roll_msg";
        String APP_CLICK_BANNER_RED = "app_click_banner_red";
        String APP_CLICK_BANNER_CLOSE = "app_click_banner_close";
        String APP_SHOW_BANNER_RANK = "app_show_banner_rank";
        String APP_SHOW_BANNER_NOTICE = "app_show_banner_notice";
        String APP_BANNER_RANK = "app_banner_rank";
        String APP_BANNER_NOTICE = "app_banner_notice";


        String APP_UPDATE_SHOW = "app_update_show";
        String APP_UPDATE_CANCEL = "app_update_cancel";
        String APP_UPDATE_CLICK_START_CONSULT = "app_update_click_start_consult";
        String APP_UPDATE_CLICK_SHOW_MSG = "app_update_click_show_msg";
        String APP_UPDATE_START = "app_update_start";

        String APP_REALNAME_START = "app_realname_start";
        String APP_REALNAME_OPEN = "app_realname_open";
        String APP_REALNAME_EXIT = "app_realname_exit";
        String APP_REALNAME_SWITCH = "app_realname_switch";

        String APP_OPEN_ADV = "app_open_adv";
        String APP_CLOSE_RETAIN = "app_close_retain";
        String APP_SHOW_RETAIN = "app_show_retain";
        //登录方式
        String APP_LOGIN_FAST = "app_login_fast";
        String APP_LOGIN_PHONE = "app_login_phone";
        String APP_LOGIN_ACCOUNT = "app_login_account";
        //注册账号
        String APP_REGISTER_ACCOUNT = "app_register_account";
        //联系客服
        String APP_CONTACT_SERVICE = "app_contact_service";
        //关闭支付
        String APP_CLOSE_PAY = "app_pay_window_close";
        //显示支付
        String APP_SHOW_PAY = "app_pay_window_show";

        /**
         * The system events use dotted names, unlike the underscore-separated app_ keys.
         */
        String SYS_STARTUP = "sys.startup";

        String SYS_EXCEPTION = "sys.exception";
        String APP_PAY_START = "app_pay_start";
        String APP_PAY_FAILED = "app_pay_failed";
        String APP_PAY_OK = "app_pay_ok";
        String APP_PAY_USER_CANCEL = "app_pay_user_cancel";
        String APP_PAY_USER_OK = "app_pay_user_ok";
    }
}
