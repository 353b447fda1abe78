package com.beldano.sdk.callback;

/**
 * Answer of the exit dialog.
 */
public interface ExitListener {

    /**
     * The player confirmed leaving; the game closes itself.
     */
    void onExit();

    /**
     * The player chose to keep playing.
     */
    void onCancel();
}
