/*
 * Response type whose data carries the age-check outcome: adult flag, age, sex, birth date,
 * remaining play time and a message.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class AuthNameBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public int is_adult;
        public int age;
        public int sex;
        public String birth_date;
        public int left_play_time;
        public String msg;
    }
}
