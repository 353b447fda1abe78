/*
 * One callback passing two boolean flags for the game's real-name screen.
 */
package com.beldano.sdk.callback;

/**
 * Lets the game show its own real-name screen instead of the SDK's.
 */
public interface ShowAuthNameListener {

    void showAuthName(boolean show, boolean res);
}
