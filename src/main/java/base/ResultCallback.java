/*
 * Base callback whose subclasses override only what they need: onSuccess forwards to onResult,
 * which does nothing, and onError shows the error's message when it has one.
 */
package base;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ToastUtil;

import exception.ApiError;

/**
 * Answer of a backend request, called on the main thread. Override what the caller needs.
 */
public abstract class ResultCallback<T> {

    /**
     * A success answer (code 200).
     */
    public void onSuccess(T data) {
        onResult(data);
    }

    /**
     * Called by the default onSuccess.
     */
    public void onResult(T data) {
    }

    /**
     * A failed request; shows its message to the player.
     */
    public void onError(ApiError error) {
        // A null error or an empty message is skipped, so no blank toast appears.
        if (error != null && !Kits.Empty.check(error.getMessage())) {
            ToastUtil.toast(error.getMessage());
        }
    }
}
