/*
 * One no-argument callback telling the game the login token has expired.
 */
package com.beldano.sdk.callback;

/**
 * Told when the login token has expired; the game logs in again.
 */
public interface RefreshTokenFailListener {

    void onFail();
}
