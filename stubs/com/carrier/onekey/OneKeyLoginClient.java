// Stand-in for a carrier one-key login SDK (not available here): answers a token for the SIM card's number (the telephony manager's line 1 number) when the device has one, else "unavailable".
package com.carrier.onekey;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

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

    /** Prefix of the tokens this stand-in issues; the rest is the number, Base64url-encoded. */
    public static final String TOKEN_PREFIX = "onekey.";

    private final Context context;

    public OneKeyLoginClient(Context context, String secret) {
        this.context = context;
    }

    /**
     * Answers on the main thread: a token for the SIM card's number, or CODE_UNAVAILABLE when the
     * device has none or does not let the app read it.
     */
    public void getLoginToken(int timeoutMs, TokenListener listener) {
        String number;
        try {
            number = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (SecurityException e) {
            number = null;
        }
        String token = number == null || number.isEmpty() ? null
                : TOKEN_PREFIX + Base64.getUrlEncoder().encodeToString(number.getBytes(StandardCharsets.UTF_8));
        new Handler(Looper.getMainLooper()).post(() -> {
            if (token == null) {
                listener.onTokenFailed(CODE_UNAVAILABLE, "no carrier network or SIM card");
            } else {
                listener.onTokenSuccess(token);
            }
        });
    }
}
