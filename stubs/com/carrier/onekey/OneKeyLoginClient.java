// Stand-in for a carrier one-key login SDK (not available here): with no carrier network or SIM card it always reports "unavailable".
package com.carrier.onekey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Asks the carrier for a login token of the SIM card's phone number.
 */
public class OneKeyLoginClient {

    /** Answer code: no carrier network or SIM card. */
    public static final int CODE_UNAVAILABLE = 600;

    public interface TokenListener {
        void onTokenSuccess(String token);

        void onTokenFailed(int code, String msg);
    }

    public OneKeyLoginClient(Context context, String secret) {
    }

    /**
     * Answers on the main thread within timeoutMs; here always at once with CODE_UNAVAILABLE.
     */
    public void getLoginToken(int timeoutMs, TokenListener listener) {
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onTokenFailed(CODE_UNAVAILABLE, "no carrier network or SIM card"));
    }
}
