/*
 * Base bean for backend answers, and holder of the login token that HttpManager adds to every
 * request; init restores the token from storage.
 */
package api;

import com.beldano.sdk.util.MMKVUtils;

import java.io.Serializable;

/**
 * Base of every backend answer (the answer class of requests without data). Also holds the
 * current login token.
 */
public class SendCodeResult implements Serializable {

    /**
     * Token of the current login, "" when logged out.
     */
    public static volatile String token = "";

    /**
     * Loads the saved token.
     */
    public static void init() {
        String saved = MMKVUtils.getToken();
        token = saved == null ? "" : saved;
    }
}
