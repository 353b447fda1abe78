/*
 * One no-argument callback, called when the payment dialog closes.
 */
package com.beldano.sdk.callback;

/**
 * Told when the SDK's payment dialog has closed.
 */
public interface PayFinishListener {

    void onFinish();
}
