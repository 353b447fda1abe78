/*
 * One callback handing the game its saved user data as text.
 */
package com.beldano.sdk.callback;

/**
 * Receives the game data saved for the user.
 */
public interface GameUserDataCallback {

    void onSuccessResult(String content);
}
