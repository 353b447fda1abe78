/*
 * One static timestamp shared by every caller, so a tap anywhere in the SDK blocks taps elsewhere
 * within the interval.
 */
package com.beldano.sdk.util;

import android.os.SystemClock;

/**
 * Drops repeated taps: a tap counts as fast when it comes too soon after the last tap that was let
 * through.
 */
public class ClickUtils {

    private static long lastClickTime = -1;

    public static boolean isFastClick() {
        return isFastClick(500);
    }

    public static synchronized boolean isFastClick(long intervalMs) {
        long now = SystemClock.elapsedRealtime();
        // The starting -1 lets the first tap pass; only passing taps move the timestamp, so with
        // 500 ms taps at 1000, 1300 and 1600 ms give pass, fast, pass, since 1600 is measured from
        // 1000.
        if (lastClickTime >= 0 && now - lastClickTime < intervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
