/*
 * Response type for a user-info query; data carries age, adult and certification flags, mobile
 * binding, sex, birth date, remaining play time and a message.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class QueryUserInfoBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public String msg;
        public int age;
        public int is_adult;
        public String birth_date;
        public int is_cert;
        public int is_bind_mobile;
        public int sex;
        public int left_play_time;
    }
}
