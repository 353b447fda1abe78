/*
 * Static hand-off between the code that puts a pay off and UpdateDialog, which calls show once the
 * version dialog closes.
 */
package app.dialog;

import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ToastUtil;

/**
 * State of the pay dialog: a pay asked for while the version dialog is on screen waits in
 * {@link #pendingPayData} with {@link #waitingToShow} set, and UpdateDialog shows it when it closes.
 */
public class PayState {

    /**
     * True while a pay dialog opened by {@link #show(String)} is on screen; notices wait meanwhile.
     */
    public static volatile boolean isShowing;

    /**
     * True while {@link #pendingPayData} waits for the version dialog to close.
     */
    public static volatile boolean waitingToShow;

    /**
     * The pay that waits.
     */
    public static volatile PayData pendingPayData;

    /**
     * Opens the pay dialog for the waiting pay, toasting msg first when it is not empty.
     */
    public static void show(String msg) {
        // The flag and the waiting pay are cleared before anything else, so a second show call, or
        // an early return, leaves no stale pay to open again.
        waitingToShow = false;
        PayData payData = pendingPayData;
        pendingPayData = null;
        // With no waiting pay, show only resets the flag.
        if (payData == null) {
            return;
        }
        if (!Kits.Empty.check(msg)) {
            ToastUtil.toast(msg);
        }
        PayDialog payDialog = new PayDialog();
        payDialog.show(payData);
        // The flag is set only if PayDialog built its dialog, and the dismiss listener clears it
        // however the dialog is closed.
        if (payDialog.payDialog != null) {
            isShowing = true;
            payDialog.payDialog.setOnDismissListener(dialog -> isShowing = false);
        }
    }
}
