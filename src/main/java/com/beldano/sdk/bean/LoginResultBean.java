/*
 * Response type for login; data carries the account identity (open_id, union_id, account, token),
 * profile fields, age-check state and new-user flags, with new_game_user_regtime held as a long.
 */
package com.beldano.sdk.bean;

import api.SendCodeResult;

import java.io.Serializable;

public class LoginResultBean extends SendCodeResult {

    public DataBean data;

    public static class DataBean implements Serializable {
        public String msg;
        public String open_id;
        public String union_id;
        public String account;
        public String alias;
        public String pwd;
        public String nick_name;
        public int sex;
        public String mobile;
        public String token;
        public String type;
        public String show_account;
        public int is_bind_mobile;
        /**
         * is_cert is a String here, whereas QueryUserInfoBean holds the same name as an int.
         */
        public String is_cert;
        public int left_play_time;
        public int is_adult;
        public int age;
        public String birth_date;
        public int new_user;
        public String new_user_pwd;
        public int new_game_user;
        public int online_time;
        public long new_game_user_regtime;  // 当前游戏用户的注册时间

    }
}
