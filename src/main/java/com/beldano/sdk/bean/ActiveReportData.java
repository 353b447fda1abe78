/*
 * Snapshot of app and device details for an activation report. Each field initializer runs when an
 * instance is constructed and reads static SDK values and device lookups at that moment, so values
 * set after construction are not picked up. device_id is left null for the caller to fill.
 */
package com.beldano.sdk.bean;

import android.os.Build;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;

import sdk.facade.ChannelInfo;

public class ActiveReportData implements Serializable {
    public String channel_id = ChannelInfo.realChannelId;
    public String app_id = Constants.APP_ID;
    //包版本&sdk版本
    public String app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;
    public String network_type = DeviceUtil.GetNetworkType();
    //SIM卡标识
    public String sim = DeviceUtil.getIccId();
    //手机厂商
    public String manufacturer = Build.MANUFACTURER;
    //手机型号
    public String model = Build.MODEL;
    //手机系统
    public String os = "android";
    //手机系统版本
    public String os_ver = Build.VERSION.RELEASE;
    public String screen = "android";
    //运营商
    public String carrier = "";
    public String imei = Constants.IMEI;
    public String imei2 = Constants.IMEI2;
    public String oaid = Constants.OAID;
    public String android_id = DeviceUtil.getAndroidId();
    public String mac = DeviceUtil.getMac();
    public String device_id;
}
