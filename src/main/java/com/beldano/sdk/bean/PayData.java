/*
 * Serializable order record, so the whole order, the SDK's private fields included, can be saved
 * or passed between components.
 */
package com.beldano.sdk.bean;

import java.io.Serializable;

/**
 * An order the game asks the SDK to pay. The game fills the public fields; the SDK adds the pay
 * type, its own order number and the count of status queries.
 */
public class PayData implements Serializable {
    //游戏订单号
    public String orderNum;
    public String goodsId;
    public String goodsName;
    //金额（元）
    public String amount;
    public String serverId;
    public String roleId;
    //透传参数
    public String ext;

    /**
     * The SDK sets these private fields through the setters during the pay flow. The game leaves
     * them unset, so they stay null or 0 until then.
     */
    private String payType;
    private String sdkOrderNum;
    /**
     * Starts at 0; the getter and setter only store the value, so any counting or limit belongs to
     * the caller.
     */
    private int queryNum;

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public String getSdkOrderNum() {
        return sdkOrderNum;
    }

    public void setSdkOrderNum(String sdkOrderNum) {
        this.sdkOrderNum = sdkOrderNum;
    }

    public int getQueryNum() {
        return queryNum;
    }

    public void setQueryNum(int queryNum) {
        this.queryNum = queryNum;
    }
}
