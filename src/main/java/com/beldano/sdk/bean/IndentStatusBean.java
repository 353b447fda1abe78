/*
 * Response type whose data holds a single integer status field.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class IndentStatusBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public int status;
    }
}
