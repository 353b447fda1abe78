/*
 * Builds a two-button confirm dialog on the given activity and forwards the choice to the stored
 * ExitListener. The cancel button, back key or an outside cancel end in notifyCancel, and the
 * confirm button ends in onExit.
 */
package dialog;

import android.app.Activity;
import android.view.View;

import base.CustomDialog;

import com.beldano.sdk.callback.ExitListener;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.ResourceUtil;

/**
 * Asks the player to confirm leaving the game; the choice goes to the game's ExitListener.
 */
public class ExitDialog {

    public CustomDialog dialog;
    private ExitListener listener;

    /**
     * Shows the confirmation on the activity: exit gives {@link ExitListener#onExit()}, cancel or
     * back gives {@link ExitListener#onCancel()}.
     */
    public void show(Activity activity, ExitListener listener) {
        // When ContextUtil.isDestroy reports the activity gone, no dialog is built and the
        // listener is never called.
        if (ContextUtil.isDestroy(activity)) {
            return;
        }
        this.listener = listener;
        // Inflates layout aw_dialog_exit and wires its cancel and confirm views to the handlers
        // below; the dialog reference is kept so those handlers can dismiss it.
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_exit", ExitDialog.class.getName())
                .setWidth(300)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_exit_cancel"), this::onCancelClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_exit_confirm"), this::onConfirmClick)
                .build();
        // Covers cancels that do not come from the cancel button, such as the back key.
        dialog.setOnCancelListener(d -> notifyCancel());
        dialog.show();
    }

    private void onCancelClick(View v) {
        dialog.dismiss();
        notifyCancel();
    }

    private void onConfirmClick(View v) {
        dialog.dismiss();
        if (listener != null) {
            // A null listener means the confirm only closes the dialog.
            listener.onExit();
        }
    }

    private void notifyCancel() {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
