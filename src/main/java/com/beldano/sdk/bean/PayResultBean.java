/*
 * Response type for payment; data mixes upper-case order fields (RET, ORDER_NO, amounts, item and
 * channel) with a lower-case group, appid through package_str, plus a raw response string.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class PayResultBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {

        public int RET;
        public String ORDER_NO;
        public String AMOUNT;
        public String SITE_UID;
        public String CHANNEL;

        public String MSG;

        public int UID;      //玩家ID
        public String AMOUNT_RATE;
        public String AMOUNT_UNIT;
        /**
         * Only AMOUNT_USD is numeric among the amounts; AMOUNT and AMOUNT_RATE are strings.
         */
        public double AMOUNT_USD;

        public String APP_ID;
        public String ITEM_ID;
        public String ITEM_NAME;

        public String appid;
        public String partnerid;
        public String prepayid;
        public String noncestr;
        public String timestamp;
        public String sign;
        public String package_str;
        public String response;

    }
}
