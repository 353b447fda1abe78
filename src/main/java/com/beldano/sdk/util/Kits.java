/*
 * Static helpers grouped by use: Empty for null-or-empty checks, Package for the host app's
 * manifest, process and installed apps, App for clipboard, browser and launching other apps, plus
 * screen, network, date and form-input checks. The form checks share one private check that turns
 * a failed match into a toast of a string resource looked up through ResourceUtil, so every dialog
 * words a rejection the same way. Package reads AwSDK.mApplication, so it needs the SDK set up
 * first.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;

import com.beldano.sdk.AwSDK;

import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Small helpers: emptiness checks, package and app queries, and the input checks of the dialogs.
 */
public class Kits {

    /**
     * Anchored at both ends, so one bad character anywhere fails: "abc123" passes, while "abc12"
     * (five characters) and "abc_123" fail.
     */
    private static final Pattern PW = Pattern.compile("^[A-Za-z0-9]{6,20}$");
    /**
     * A 1 followed by ten digits, eleven characters in all; a ten-digit number or one starting
     * with 2 fails.
     */
    private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
    /**
     * Four to six digits and nothing else, so codes of either length pass.
     */
    private static final Pattern VERIFY_CODE = Pattern.compile("^\\d{4,6}$");
    /**
     * 2 to 15 Chinese characters; a middle dot may join the parts of a name but not start or end it.
     */
    private static final Pattern NAME = Pattern.compile("^[\\u4e00-\\u9fa5][\\u4e00-\\u9fa5·]{0,13}[\\u4e00-\\u9fa5]$");
    /**
     * Shape only: 17 digits then a digit or X in either case; the checksum is tested separately in
     * checkIdCard.
     */
    private static final Pattern ID_CARD = Pattern.compile("^\\d{17}[0-9Xx]$");
    /**
     * Paired position by position with the first 17 digits in checkIdCard.
     */
    private static final int[] ID_CARD_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * Indexed by the weighted sum modulo 11: remainder 0 gives '1', 2 gives 'X' and 10 gives '2'.
     */
    private static final String ID_CARD_CHECK_CODES = "10X98765432";

    /**
     * Overloads are chosen by static type, so a String held in an Object variable reaches
     * check(Object), where only null counts as empty.
     */
    public static class Empty {

        public static boolean check(String s) {
            // A string of spaces is not empty here; only null or length 0 is.
            return s == null || s.length() == 0;
        }

        public static boolean check(Collection<?> c) {
            return c == null || c.isEmpty();
        }

        public static boolean check(Map<?, ?> m) {
            return m == null || m.isEmpty();
        }

        public static boolean check(Object o) {
            return o == null;
        }
    }

    /**
     * Queries about the host application; every method except getProcessName uses
     * AwSDK.mApplication, which must already be set.
     */
    public static class Package {

        /**
         * A value of the host application's manifest meta-data; numbers come back as text, a
         * missing key as "".
         */
        public static String getAppMetaData(String key) {
            Application app = AwSDK.mApplication;
            try {
                ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
                Bundle metaData = info.metaData;
                // metaData is null when the manifest declares no meta-data at all, which is then
                // treated like a missing key.
                Object value = metaData == null ? null : metaData.get(key);
                return value == null ? "" : String.valueOf(value);
            } catch (PackageManager.NameNotFoundException e) {
                LogTool.e(e);
                return "";
            }
        }

        /**
         * Name of the process this code runs in, or null when it cannot be told.
         */
        public static String getProcessName(Context context) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Finds this process by pid in the running-process list, which the system may return
            // as null.
            if (am != null && am.getRunningAppProcesses() != null) {
                int pid = Process.myPid();
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
            // Fallback when no entry matches or the list is unavailable: Android 9 and later can
            // name the process directly, while older versions give null.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return Application.getProcessName();
            }
            return null;
        }

        /**
         * versionName of the host application, "" when it has none.
         */
        public static String getVersionName() {
            Application app = AwSDK.mApplication;
            try {
                String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
                return name == null ? "" : name;
            } catch (PackageManager.NameNotFoundException e) {
                return "";
            }
        }

        public static boolean isWXInstalled() {
            return isInstalled(AwSDK.mApplication, "com.tencent.mm");
        }

        public static boolean isAliPayInstalled() {
            return isInstalled(AwSDK.mApplication, "com.eg.android.AlipayGphone");
        }

        /**
         * Asks the package manager for the package; only the NameNotFoundException thrown for an
         * absent package gives false.
         */
        static boolean isInstalled(Context context, String packageName) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 0);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
        }
    }

    public static class App {

        public static void copyClipboard(Context context, String text) {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            // Replaces the primary clip with plain text labelled "text"; whatever was on the
            // clipboard before is lost.
            cm.setPrimaryClip(ClipData.newPlainText("text", text));
        }

        public static void openBrowser(Context context, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK,
            // otherwise the platform throws.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogTool.e(e);
            }
        }

        /**
         * Starts the installed app of packageName; when it is not installed, opens url instead.
         */
        public static void startApplication(Activity activity, String packageName, String url) {
            if (!Empty.check(packageName)) {
                // Null when the package is absent or has no launcher activity; both cases fall
                // through to the URL.
                Intent launch = activity.getPackageManager().getLaunchIntentForPackage(packageName);
                if (launch != null) {
                    activity.startActivity(launch);
                    return;
                }
            }
            // With neither a launchable package nor a URL, nothing happens.
            if (!Empty.check(url)) {
                openBrowser(activity, url);
            }
        }
    }

    public static boolean isLandscapeScreen(Activity activity) {
        // Reads the current configuration, so it reflects the orientation at the moment of the
        // call.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static boolean isNetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // Any connected transport counts, the same test as DeviceUtil.GetNetworkType's offline
        // case.
        return info != null && info.isConnected();
    }

    /**
     * date must be non-null; compares year and day of year in the default time zone, so 23:59
     * yesterday and 00:01 today give false.
     */
    public static boolean isToday(Date date) {
        Calendar now = Calendar.getInstance();
        Calendar other = Calendar.getInstance();
        other.setTime(date);
        return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * 6 to 20 letters or digits; otherwise toasts the rule.
     */
    public static boolean checkPW(String pw) {
        // A null password fails without reaching the matcher; a failure here always requests the
        // toast.
        return check(pw != null && PW.matcher(pw).matches(), true, "aw_check_pw_hint");
    }

    /**
     * 11 digits starting with 1; otherwise toasts the rule.
     */
    public static boolean checkPhone(String phone) {
        return check(phone != null && PHONE.matcher(phone).matches(), true, "aw_check_phone_hint");
    }

    /**
     * 4 to 6 digits; otherwise toasts the rule.
     */
    public static boolean checkVerifyCode(String code) {
        return check(code != null && VERIFY_CODE.matcher(code).matches(), true, "aw_check_verify_code_hint");
    }

    /**
     * A Chinese real name. Silent: the real-name dialog checks it while typing and words its own
     * message.
     */
    public static boolean checkName(String name) {
        // No toast either way; a name that starts or ends with the dot returns false.
        return name != null && NAME.matcher(name).matches();
    }

    /**
     * An 18-character resident id card number whose last character is its ISO 7064 MOD 11-2 check
     * code.
     */
    public static boolean checkIdCard(String idCard, boolean showToast) {
        // The sum below runs only once the shape has matched, so charAt(i) - '0' is always a digit
        // from 0 to 9.
        boolean valid = idCard != null && ID_CARD.matcher(idCard).matches();
        if (valid) {
            int sum = 0;
            // Each digit times its weight, summed; a sum of 46 leaves 46 % 11 = 2, so the
            // eighteenth character must be X or x.
            for (int i = 0; i < 17; i++) {
                sum += (idCard.charAt(i) - '0') * ID_CARD_WEIGHTS[i];
            }
            valid = ID_CARD_CHECK_CODES.charAt(sum % 11) == Character.toUpperCase(idCard.charAt(17));
        }
        // Passing false for showToast lets a caller validate silently, for example while the user
        // is still typing.
        return check(valid, showToast, "aw_check_idcard_hint");
    }

    /**
     * Shared tail of the checks: toasts the hint resource only on failure and only when asked, and
     * always returns valid unchanged.
     */
    private static boolean check(boolean valid, boolean showToast, String hint) {
        if (!valid && showToast) {
            ToastUtil.toast(ResourceUtil.getString(hint));
        }
        return valid;
    }
}
