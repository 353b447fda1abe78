/*
 * Persists the SDK's state in the default MMKV instance under fixed keys: the token, the saved
 * accounts and the current account, the SDK config, a queue of analytics events, an order awaiting
 * confirmation, several timestamps and a float-ball flag. Each list is kept as one JSON array and
 * rewritten whole, so every change reads, edits and writes it back; the methods that do this are
 * synchronized on the class, so two threads cannot lose each other's edits. Readers return fresh
 * copies, so editing a returned list changes nothing stored until it goes back through a save
 * method.
 */
package com.beldano.sdk.util;

import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.LoginResultBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.SdkConfigBean;
import com.beldano.sdk.util.fastjson.FastJsonUtils;
import com.tencent.mmkv.MMKV;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * What the SDK keeps on the device, in MMKV; beans are stored as fastjson text.
 */
public class MMKVUtils {

    private static final String KEY_TOKEN = "aw_token";
    private static final String KEY_USER_LIST = "aw_user_list";
    private static final String KEY_CURRENT_ACCOUNT = "aw_current_account";
    private static final String KEY_SDK_CONFIG = "aw_sdk_config";
    private static final String KEY_EVENT_LIST = "aw_event_list";
    private static final String KEY_PAY_INDENT = "aw_pay_indent";
    private static final String KEY_TEXT_CHECKED_TIME = "aw_text_notice_checked_time";
    private static final String KEY_IMAGE_CHECKED_TIME = "aw_image_notice_checked_time";
    private static final String KEY_LAST_ENTER_GAME_TIME = "aw_last_enter_game_time";
    private static final String KEY_VERSION_DIALOG_TIME = "aw_version_dialog_time";
    private static final String KEY_CLICK_FLOAT = "aw_click_float";

    /**
     * Looked up on each call; MMKV must be initialised before any method here runs.
     */
    private static MMKV mmkv() {
        return MMKV.defaultMMKV();
    }

    public static String getToken() {
        String token = mmkv().decodeString(KEY_TOKEN);
        // A missing token reads as "", so callers test for emptiness rather than null.
        return token == null ? "" : token;
    }

    public static void saveToken(String token) {
        mmkv().encode(KEY_TOKEN, token);
    }

    /**
     * Puts the account first in the saved list (replacing its older entry) and makes it the
     * current user.
     */
    public static synchronized void saveUserInfo(LoginResultBean.DataBean user) {
        // Entries without an account are skipped, because the account is the key both for
        // replacing an entry and for finding the current user.
        if (user == null || Kits.Empty.check(user.account)) {
            return;
        }
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        // Dropping the old entry first keeps one entry per account; the fresh data then goes to
        // the front, so [B, A] becomes [A, B] after logging in as A again.
        removeAccount(list, user.account);
        list.add(0, user);
        mmkv().encode(KEY_USER_LIST, FastJsonUtils.toJson(list));
        // Written after the list, so the current account always names an entry that has just been
        // stored.
        mmkv().encode(KEY_CURRENT_ACCOUNT, user.account);
    }

    /**
     * The current user: the account saved last by saveUserInfo, while it is still in the list.
     */
    public static LoginResultBean.DataBean getUserInfo() {
        String account = mmkv().decodeString(KEY_CURRENT_ACCOUNT);
        // An empty or missing key gives null without scanning; after deleteUserInfo removes the
        // current account, the lookup finds nothing and also gives null.
        return Kits.Empty.check(account) ? null : getUserInfo(account);
    }

    /**
     * The saved account whose account or shown name is the given one, or null.
     */
    public static LoginResultBean.DataBean getUserInfo(String account) {
        for (LoginResultBean.DataBean user : getUserInfoList()) {
            // account must be non-null; show_account is matched too, and the first match in list
            // order wins.
            if (account.equals(user.account) || account.equals(user.show_account)) {
                return user;
            }
        }
        return null;
    }

    /**
     * Saved accounts, most recent first; empty when there are none.
     */
    public static ArrayList<LoginResultBean.DataBean> getUserInfoList() {
        // Parsed afresh from the stored JSON on every call and copied into a new list.
        return new ArrayList<>(FastJsonUtils.parseList(mmkv().decodeString(KEY_USER_LIST), LoginResultBean.DataBean.class));
    }

    public static LoginResultBean.DataBean getFirstUserInfo() {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        // The first entry is the account saved most recently, because saveUserInfo inserts at the
        // front.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * Removes every entry with this account and leaves KEY_CURRENT_ACCOUNT as it is; account must
     * be non-null.
     */
    public static synchronized void deleteUserInfo(String account) {
        ArrayList<LoginResultBean.DataBean> list = getUserInfoList();
        removeAccount(list, account);
        mmkv().encode(KEY_USER_LIST, FastJsonUtils.toJson(list));
    }

    /**
     * Removing through the iterator avoids the ConcurrentModificationException a for-each loop
     * would throw; every matching entry goes, not just the first.
     */
    private static void removeAccount(List<LoginResultBean.DataBean> list, String account) {
        for (Iterator<LoginResultBean.DataBean> it = list.iterator(); it.hasNext(); ) {
            if (account.equals(it.next().account)) {
                it.remove();
            }
        }
    }

    /**
     * Keeps the data of the config answer; getSdkConfig returns it.
     */
    public static void saveSdkConfig(SdkConfigBean config) {
        // A null answer, or one without data, clears the stored config rather than keeping an
        // older one.
        if (config == null || config.data == null) {
            mmkv().removeValueForKey(KEY_SDK_CONFIG);
        } else {
            mmkv().encode(KEY_SDK_CONFIG, FastJsonUtils.toJson(config.data));
        }
    }

    public static SdkConfigBean.DataBean getSdkConfig() {
        // Reads back only the DataBean part that saveSdkConfig wrote.
        return FastJsonUtils.parse(mmkv().decodeString(KEY_SDK_CONFIG), SdkConfigBean.DataBean.class);
    }

    /**
     * Queues an event of the given name, stamped now, for the next upload.
     */
    public static void saveEventData(String event) {
        EventData.EventsBean bean = new EventData.EventsBean();
        bean.event = event;
        saveEventData(bean);
    }

    /**
     * Appends at the end, keeping the queue oldest first; the whole list is re-encoded each time,
     * so the cost grows with the number of queued events.
     */
    public static synchronized void saveEventData(EventData.EventsBean bean) {
        ArrayList<EventData.EventsBean> list = getEventDataList();
        list.add(bean);
        mmkv().encode(KEY_EVENT_LIST, FastJsonUtils.toJson(list));
    }

    /**
     * Events queued and not yet cleared, oldest first.
     */
    public static synchronized ArrayList<EventData.EventsBean> getEventDataList() {
        // Synchronized on the class like the writers, so it never runs in the middle of an append.
        return new ArrayList<>(FastJsonUtils.parseList(mmkv().decodeString(KEY_EVENT_LIST), EventData.EventsBean.class));
    }

    public static synchronized void clearEventData() {
        // Drops the whole queue, whatever it holds at the moment of the call.
        mmkv().removeValueForKey(KEY_EVENT_LIST);
    }

    /**
     * The order whose payment is still to be confirmed, or null.
     */
    public static PayData getPayIndent() {
        return FastJsonUtils.parse(mmkv().decodeString(KEY_PAY_INDENT), PayData.class);
    }

    /**
     * Keeps the order to query again later; null forgets it.
     */
    public static void savePayIndent(PayData payData) {
        // null removes the key, so getPayIndent then has no stored text to parse.
        if (payData == null) {
            mmkv().removeValueForKey(KEY_PAY_INDENT);
        } else {
            mmkv().encode(KEY_PAY_INDENT, FastJsonUtils.toJson(payData));
        }
    }

    public static long getTextLastCheckedTime() {
        // MMKV reads a missing long as 0, so each of these timestamps is 0 until it is first set.
        return mmkv().decodeLong(KEY_TEXT_CHECKED_TIME);
    }

    public static void setTextLastCheckedTime(long time) {
        mmkv().encode(KEY_TEXT_CHECKED_TIME, time);
    }

    public static long getImageLastCheckedTime() {
        return mmkv().decodeLong(KEY_IMAGE_CHECKED_TIME);
    }

    public static void setImageLastCheckedTime(long time) {
        mmkv().encode(KEY_IMAGE_CHECKED_TIME, time);
    }

    public static long getLastEnterGameTime() {
        return mmkv().decodeLong(KEY_LAST_ENTER_GAME_TIME);
    }

    public static void setLastEnterGameTime(long time) {
        mmkv().encode(KEY_LAST_ENTER_GAME_TIME, time);
    }

    /**
     * When the update dialog was last shown, in the seconds its caller stores.
     */
    public static long getLastShowVersionDialogTime() {
        return mmkv().decodeLong(KEY_VERSION_DIALOG_TIME);
    }

    public static void resetShowVersionDialogTime(long time) {
        // Stores the given value unchanged; nothing here computes the time.
        mmkv().encode(KEY_VERSION_DIALOG_TIME, time);
    }

    /**
     * Remembers that the player has tapped the float ball.
     */
    public static void setClickFloat() {
        // Only ever sets true; nothing here clears it again.
        mmkv().encode(KEY_CLICK_FLOAT, true);
    }

    /**
     * The banner that points the player at the float ball is due until the ball has been tapped.
     */
    public static boolean isShowBannerDialog() {
        // A missing key reads as false, so the banner stays due until setClickFloat has run once.
        return !mmkv().decodeBool(KEY_CLICK_FLOAT);
    }
}
