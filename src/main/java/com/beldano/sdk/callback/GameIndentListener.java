package com.beldano.sdk.callback;

/**
 * Result of an order status query.
 */
public interface GameIndentListener {

    /**
     * @param result 1 paid, 2 not paid, 0 query failed or SDK not ready
     */
    void onResult(int result);
}
