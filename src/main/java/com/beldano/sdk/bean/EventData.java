/*
 * Batch envelope for event reports. App id, network type and app_ver are captured when the
 * envelope is built, while events starts null and must be assigned a list of EventsBean entries.
 */
package com.beldano.sdk.bean;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EventData implements Serializable {

    public String app_id = Constants.APP_ID;

    public String unique_id = "";
    public String channel_id = "0";
    public String network_type = DeviceUtil.GetNetworkType();
    // 包版本&sdk版本
    public String app_ver = Kits.Package.getVersionName() + "&" + Constants.SDKVersionName.VERSION_NAME;

    public List<EventsBean> events;

    public String device_id;    //标识符

    public static class EventsBean implements Serializable {
        public  String event = "";
        /**
         * Seconds since the epoch, taken when the event object is built rather than when it is
         * sent; for example, 1700000000123 ms becomes 1700000000.
         */
        public long timestamp =System.currentTimeMillis()/1000;
        /**
         * Each event gets its own map; under Java serialization the values put here must
         * themselves be serializable.
         */
        public Map<String, Object> properties = new HashMap<String,Object>();

    }
}
