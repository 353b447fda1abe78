/*
 * A five-second countdown runs on the main looper over two static fields. send resets the count
 * and posts TICK. Each TICK either shows the new count on tvSkip or, at zero, clears both fields
 * and dismisses the dialog. Setting mDialog to null stops the chain at the next tick.
 */
package com.beldano.sdk.util;

import android.app.Dialog;
import android.widget.TextView;

/**
 * The splash ad's skip countdown: tvSkip shows the seconds left and mDialog is dismissed when they
 * run out. SplashAdController sets both fields and clears them when the splash closes earlier,
 * which ends the countdown.
 */
public class SplashTimingUtil {

    private static final int SECONDS = 5;

    public static Dialog mDialog;
    public static TextView tvSkip;

    private static int secondsLeft;

    private static final Runnable TICK = new Runnable() {
        @Override
        public void run() {
            if (mDialog == null) {
                return;
            }
            secondsLeft--;
            if (secondsLeft <= 0) {
                // The fields are cleared before dismiss, so they are already null while it runs
                // and any later TICK stops at the null check.
                Dialog dialog = mDialog;
                mDialog = null;
                tvSkip = null;
                dialog.dismiss();
                return;
            }
            showSecondsLeft();
            MainLooper.getInstance().postDelayed(this, 1000);
        }
    };

    public static void send() {
        // Cancels a pending TICK, so a repeated send restarts at 5 instead of running two chains.
        MainLooper.getInstance().removeCallbacks(TICK);
        secondsLeft = SECONDS;
        showSecondsLeft();
        MainLooper.getInstance().postDelayed(TICK, 1000);
    }

    private static void showSecondsLeft() {
        if (tvSkip != null) {
            tvSkip.setText(String.format(ResourceUtil.getString("aw_splash_skip_countdown"), secondsLeft));
        }
    }
}
