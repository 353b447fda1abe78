/*
 * Reads device and network facts through a stored application context, falling back to
 * AwSDK.mApplication until init has run. Every getter queries the system anew and turns null
 * answers and permission failures into "", so report fields are never null. The two bar heights
 * instead read framework dimension resources through the given activity.
 */
package com.beldano.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.beldano.sdk.AwSDK;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * Device facts for reports. Each getter reads the device when called; "" when it tells nothing.
 */
public class DeviceUtil {

    /**
     * Volatile so that a context set by init on the main thread is seen by getters running on
     * background threads.
     */
    private static volatile Context appContext;

    public static void init(Activity activity) {
        // Keeps the application context rather than the activity, so a finished activity is not
        // held here.
        appContext = activity.getApplicationContext();
    }

    /**
     * The context given to init, or the application before init has run.
     */
    private static Context context() {
        return appContext != null ? appContext : AwSDK.mApplication;
    }

    public static String getPackageName() {
        return context().getPackageName();
    }

    public static String getAndroidId() {
        // The system may return null; it is mapped to "" like every other getter here.
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * "WIFI", "2G", "3G", "4G", "5G", "MOBILE" for another mobile kind, or "NONE" when offline.
     */
    @SuppressWarnings("deprecation")
    public static String GetNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null manager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            // Other transports come back as the system's own type name rather than one of the
            // labels above.
            return info.getTypeName();
        }
        // Mobile subtypes are bucketed by generation; an unknown or newer subtype falls to
        // "MOBILE".
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return "2G";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return "3G";
            case TelephonyManager.NETWORK_TYPE_LTE:
            // IWLAN is counted with LTE as "4G".
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return "4G";
            case TelephonyManager.NETWORK_TYPE_NR:
                return "5G";
            default:
                return "MOBILE";
        }
    }

    /**
     * The SIM serial; "" without READ_PHONE_STATE, and always "" for apps on Android 10 and later.
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccId() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            // Either the manager or the serial can be null; both map to "".
            String iccId = tm == null ? null : tm.getSimSerialNumber();
            return iccId == null ? "" : iccId;
        } catch (SecurityException e) {
            return "";
        }
    }

    /**
     * The Wi-Fi interface's hardware address, "" where the system hides it.
     */
    public static String getMac() {
        try {
            // Walks every interface but reads only wlan0; no wlan0, or any exception such as a
            // null interface enumeration, ends in "".
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                // Null when the system hides the address or the interface has none.
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    // Formatter prints a negative byte as its unsigned value, so -1 becomes "FF";
                    // the bytes 0x0A and -1 give "0A:FF".
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            LogTool.e(e);
        }
        return "";
    }

    public static int getStatusBarHeight(Activity activity) {
        return getSystemDimen(activity, "status_bar_height");
    }

    public static int getNavigationBarHeight(Activity activity) {
        return getSystemDimen(activity, "navigation_bar_height");
    }

    /**
     * getIdentifier returns 0 for a missing resource, giving 0 pixels; the result is the system's
     * declared size whether or not the bar is showing.
     */
    private static int getSystemDimen(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
