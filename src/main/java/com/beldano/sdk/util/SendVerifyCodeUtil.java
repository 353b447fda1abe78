/*
 * The countdown runs on the main looper. send disables the TextView, shows the formatted count and
 * posts tick one second later. Each tick lowers the count and reposts itself until the count
 * reaches zero, then restores the saved text and re-enables the view.
 */
package com.beldano.sdk.util;

import android.widget.TextView;

/**
 * Counts down 60 s on a send-code button after a code was sent. The button is disabled while it
 * counts and gets its own text back at the end.
 */
public class SendVerifyCodeUtil {

    private static final int SECONDS = 60;

    private final TextView textView;
    private CharSequence originalText;
    private int secondsLeft;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            secondsLeft--;
            if (secondsLeft <= 0) {
                textView.setText(originalText);
                textView.setEnabled(true);
                return;
            }
            showSecondsLeft();
            MainLooper.getInstance().postDelayed(this, 1000);
        }
    };

    public SendVerifyCodeUtil(TextView textView) {
        this.textView = textView;
    }

    /**
     * Starts the countdown; a send while counting starts it again from 60.
     */
    public void send() {
        // The text is captured only when no countdown is running; otherwise a resend would save
        // the countdown text as the original.
        if (secondsLeft <= 0) {
            originalText = textView.getText();
        }
        // Removing the pending tick first keeps a resend from running two chains of ticks, which
        // would count down twice as fast.
        MainLooper.getInstance().removeCallbacks(tick);
        secondsLeft = SECONDS;
        textView.setEnabled(false);
        showSecondsLeft();
        MainLooper.getInstance().postDelayed(tick, 1000);
    }

    private void showSecondsLeft() {
        textView.setText(String.format(ResourceUtil.getString("aw_verify_countdown"), secondsLeft));
    }
}
