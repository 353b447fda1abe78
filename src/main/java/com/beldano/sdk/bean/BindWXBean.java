/*
 * Response type whose data carries a single string, weixin_info; data stays null until assigned.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class BindWXBean extends SendCodeResult {

    public BindWXBean.DataBean data;

    public static class DataBean implements Serializable {
        public String weixin_info;
    }
}
