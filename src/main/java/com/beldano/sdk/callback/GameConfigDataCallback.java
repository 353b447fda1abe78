/*
 * One callback handing the game the stored config value as text.
 */
package com.beldano.sdk.callback;

/**
 * Receives the value saved for the requested game config key.
 */
public interface GameConfigDataCallback {

    void onSuccessResult(String content);
}
