/*
 * Payment outcomes: success and failure echo transactionId, pointNumber and payExt; cancel gives
 * the order number.
 */
package com.beldano.sdk.callback;

/**
 * Payment results for the game.
 */
public interface PayListener {

    void onSuccess(String transactionId, String pointNumber, String payExt);

    void onFail(String transactionId, String pointNumber, String payExt, String message);

    void onCancel(String orderNum);
}
