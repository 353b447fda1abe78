/*
 * A single instance, bound to Looper.getMainLooper() when the class loads, is shared through
 * getInstance by the countdowns, toasts and download callbacks, so anything posted to it runs on
 * the UI thread in post order.
 */
package com.beldano.sdk.util;

import android.os.Handler;
import android.os.Looper;

/**
 * One Handler on the main looper, for work that must run on the UI thread.
 */
public class MainLooper extends Handler {

    private static final MainLooper INSTANCE = new MainLooper();

    private MainLooper() {
        super(Looper.getMainLooper());
    }

    public static MainLooper getInstance() {
        return INSTANCE;
    }
}
