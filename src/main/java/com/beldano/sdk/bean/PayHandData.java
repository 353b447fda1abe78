/*
 * Bundles a payment request: the pay type string, the PayData and the callback that receives a
 * PayResultBean; the constructor stores all three references as given.
 */
package com.beldano.sdk.bean;

import base.ResultCallback;

import java.io.Serializable;

public class PayHandData implements Serializable {
    public String payType;
    public PayData payData;
    public ResultCallback<PayResultBean> listener;

    public PayHandData(String payType, PayData payData, ResultCallback<PayResultBean> listener){
        this.payType = payType;
        this.payData = payData;
        this.listener = listener;
    }

}
