/*
 * show first dismisses any earlier dialog, then builds a new Dialog with a transparent window
 * around a ProgressBar and records the Activity it was made on. dismiss checks that Activity, so a
 * dialog is only dismissed while its Activity is alive, and it always forgets both. Both calls
 * touch Dialog, so they belong on the main thread.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.ProgressBar;

/**
 * One spinning wait dialog at a time, shown while a request the player started is running.
 */
public class ProgressDialogUtil {

    private static final ProgressDialogUtil INSTANCE = new ProgressDialogUtil();

    private Dialog dialog;
    private Activity owner;

    private ProgressDialogUtil() {
    }

    public static ProgressDialogUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Replaces a wait dialog still showing. Back closes it; a touch outside does not.
     */
    public void show(Activity activity) {
        dismiss();
        // This check comes after dismiss, so a destroyed Activity still clears the old dialog but
        // never gets a new one, which could not be shown.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        owner = activity;
        dialog = new Dialog(activity);
        dialog.setContentView(new ProgressBar(activity));
        dialog.setCanceledOnTouchOutside(false);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) {
            if (dialog.isShowing() && !ContextUtil.isDestroy(owner)) {
                dialog.dismiss();
            }
            // Both fields are cleared even when the dialog was not dismissed, so the next show
            // starts from nothing.
            dialog = null;
            owner = null;
        }
    }
}
