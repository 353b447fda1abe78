/*
 * Response type whose data holds a single string, weixin_appid.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class WXConfigBean  extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public String weixin_appid;
    }
}
