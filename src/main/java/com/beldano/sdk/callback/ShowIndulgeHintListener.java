package com.beldano.sdk.callback;

/**
 * Lets the game show the minor play-time limit hint itself.
 */
public interface ShowIndulgeHintListener {

    /**
     * @param leftPlayTime play time left, as the backend gives it
     * @param msg          the hint text
     */
    void showIndulgeHint(int leftPlayTime, String msg);
}
