package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * An ad event the game reports.
 */
public class AdReportData implements Serializable {
    //广告位ID
    public String adslotId;
    //事件（展示、点击、奖励...）
    public String event;
}
