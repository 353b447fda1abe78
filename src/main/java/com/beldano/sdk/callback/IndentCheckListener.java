/*
 * One callback carrying the order check's outcome as an integer code.
 */
package com.beldano.sdk.callback;

/**
 * Result of an order number check.
 */
public interface IndentCheckListener {

    void onResult(int result);
}
