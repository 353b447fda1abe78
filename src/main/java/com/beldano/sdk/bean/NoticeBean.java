/*
 * Response type whose data is a list of notices, each with type, title, content, picture, button
 * text, jump targets, a display flag and a frequency string.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;
import java.util.List;

public class NoticeBean extends SendCodeResult {

    public List<DataBean> data;

    public static class DataBean  implements Serializable {

        public String type;
        public String title;
        public String content;
        public String pic;
        public String button_text;
        public String jump_link;
        public String jump_menu;

        //是否显示
        public boolean isShow;
        public String freq;

    }
}
