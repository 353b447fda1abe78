/*
 * Holds the SDK configuration response. data is a tree of nested beans covering login and pay
 * types, switches, icons, floating ball, contact fields, service addresses, socket endpoint,
 * age-check rules and report flags. Every nested type is a static class of DataBean, so a caller
 * reads a setting by walking the chain, e.g. data.domain.PAY_URL or data.tcp.port. Each level must
 * be checked for null, since no field is given a default object.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class SdkConfigBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {

        public String brand;
        public ClientOnekeyBean aliyun_client_onekey;
        public SwitchBean switch_data;
        public IconBean icon;
        public AdvBean adv;
        public FloatBallBean float_ball;
        public DCBean dc;
        public List<String> login_type2;
        public List<String> login_type1;
        public int update_type;
        public BroadcastBean broadcast;
        public List<String> pay_type;
        public KefuBean kefu;
        public DomainBean domain;
        public int is_role_report;
        public int is_privacy_modal;
        public TcpBean tcp;
        /**
         * A HashMap of string keys to string values rather than a bean, so its keys are not fixed
         * by this class.
         */
        public HashMap<String, String> channel_ad;
        public int is_docking;
        public int is_client_ad_report;
        public int is_crash_log;
        public int is_socket_log;
        public ToutiaoBean toutiao;
        /**
         * Inside DataBean this name resolves to the nested AuthNameBean below, not to the
         * top-level AuthNameBean response class in the same package; the two have different
         * fields.
         */
        public AuthNameBean name_auth;
        public ReportBean report;
        /**
         * link and h5_menu share the LinkBean shape of name, key and url.
         */
        public List<LinkBean> link;
        public ArderBean arder;
        public String name_auth_menu;
        /**
         * pay_no holds one int per pay method, alipay and weixin.
         */
        public PayNoBean pay_no;
        public String menu;
        public String kefu_menu;
        public List<LinkBean> h5_menu;
        public String pc_charge_menu;

        public int is_no_network;

        public BindPhoneBean bind_phone;

        public static class BindPhoneBean implements Serializable {
            public int is_pop;
            public int reg_after_day;
        }

        /**
         * Keeps one string per platform, android and ios.
         */
        public static class ClientOnekeyBean implements Serializable {
            public String android;
            public String ios;
        }

        public static class PayNoBean implements Serializable {
            public int alipay;
            public int weixin;
        }

        public static class SwitchBean implements Serializable {
            public int is_show_login;
            public int is_fast_login;
            public int is_bind_visitor;
            public int is_play;
            public int is_sleep;
            public int is_full_screen;

        }

        public static class IconBean implements Serializable {
            public String left;
            public String middle;
            public String right;
            public int scale;
        }

        public static class AdvBean implements Serializable {
            /**
             * is_show is a boolean, while is_float, is_open and the other is_ fields in this class
             * are ints.
             */
            public boolean is_show;
            public String package_name;
            public String img_normal;
            public String img_full;
            public String jump_url;
        }

        public static class FloatBallBean implements Serializable {
            public int is_float;
            public int float_offset;
            public int is_show_banner;
        }

        public static class DCBean implements Serializable {
            public String key;
            public String alias;
        }

        public static class BroadcastBean implements Serializable {
            public int height;
            public int is_open;
        }

        public static class KefuBean implements Serializable {
            public String weixin;
            public String qq;
            public String contact_kefu;
            public String phone;
        }

        public static class DomainBean implements Serializable {
            //账号相关
            public String API_BASE_URL_PHP;
            //上报相关
            public String EVENT_URL;
            //支付
            public String PAY_URL;
            public String API_BASE_URL_GO;
            //渠道上报域名
            public String CHANNEL_REPORT;

        }

        /**
         * Host and port for a socket connection; port is an int, so it stays 0 if never set.
         */
        public static class TcpBean implements Serializable {
            public String host;
            public int port;
        }

        public static class ToutiaoBean implements Serializable {
            public String callback;
        }

        public static class AuthNameBean implements Serializable {
            public String name_auth_strategy;
            public int is_show_switch;
            public String gift_code;
            public String gift_img;
            public String msg;
            public String change_type;

            /**
             * is_holiday, exp_limit and expire_guide are plain ints beside the workday and holiday
             * limits; no unit is stated for any of them.
             */
            public int is_holiday;
            public int workday_limit;      // 工作日限制时长
            public int holiday_limit;     // 节假日限制时长
            public int exp_limit;

            public int expire_guide;
        }

        /**
         * Carries reg, pay and activate as ints, plus since_return_period.
         */
        public static class ReportBean implements Serializable {
            public int reg;
            public int pay;
            public int activate;
            public int since_return_period;
        }

        public static class LinkBean implements Serializable {
            public String name;
            public String key;
            public String url;
        }

        public static class ArderBean implements Serializable {
            public int is_arder;
            public int no_network_time;
        }
    }
}
