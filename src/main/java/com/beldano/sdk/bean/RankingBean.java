/*
 * Response type whose data is a list of entries, each an image, a jump URL and a display flag.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.util.List;

public class RankingBean extends SendCodeResult {

    public List<DataBean> data;

    /**
     * Unlike the other DataBean classes, this one does not implement Serializable.
     */
    public static class DataBean {
        public String img_normal;
        public String jump_url;

        //是否显示
        public boolean isShow;

    }
}
