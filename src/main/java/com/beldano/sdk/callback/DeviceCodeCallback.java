/*
 * Single-method callbacks handing the game two IMEI values, or the OAID.
 */
package com.beldano.sdk.callback;

/**
 * Receives the device codes once they are known.
 */
public interface DeviceCodeCallback {

    void onResultIMEI(String imei, String imei2);

    void onResultOAId(String oaid);
}
