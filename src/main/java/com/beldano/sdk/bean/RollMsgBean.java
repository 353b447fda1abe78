/*
 * Response type with two levels of nesting: data wraps a list, and each ListBean entry carries id,
 * account, type and amount, all as strings.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;
import java.util.List;

public class RollMsgBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable{

        public List<ListBean> list;

        public static class ListBean implements Serializable {
            public String id;
            public String account;
            public String type;
            public String amount;

        }

    }
}
