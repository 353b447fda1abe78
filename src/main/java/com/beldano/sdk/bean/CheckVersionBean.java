/*
 * Response type for a version check; data gives the version name, update URL, update info text and
 * two integer modes, update_type and notice_mode.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class CheckVersionBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable  {
        public String version_name;
        public String update_url;
        public int update_type;
        public String update_info;
        public int notice_mode;

    }
}
