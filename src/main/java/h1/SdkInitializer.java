/*
 * Copies configKey into appId the first time it is called with an application.
 */
package h1;

import android.app.Application;

import com.beldano.sdk.util.LogTool;

import config.AppConfig;

/**
 * One-time setup of the app config once a config key is set.
 */
public class SdkInitializer {

    private static boolean initialized;

    /**
     * Runs once per process: the configured key becomes the app id AppConfig answers with.
     */
    public static synchronized void init(Application app) {
        // A null application leaves the flag unset, so a later call with a real one still runs.
        if (initialized || app == null) {
            return;
        }
        initialized = true;
        AppConfig.appId = AppConfig.configKey;
        LogTool.d("AppConfig key set, index " + AppConfig.configIndex);
    }
}
