/*
 * Response type whose data holds two integers, the coin amount needed and the platform balance.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

//查询平台币
public class BalanceBean  extends SendCodeResult {

    public DataBean data;

    public static class DataBean  implements Serializable {

        public int need_coin;
        public int platform_balance;
    }

}
