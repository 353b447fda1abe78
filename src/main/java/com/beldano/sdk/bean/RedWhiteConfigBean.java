/*
 * Response type whose data holds one integer setting, name_auth_repacket, and its message text.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

//查询红白名单配置
public class RedWhiteConfigBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public int name_auth_repacket;
        public String name_auth_repacket_msg;

    }
}
