package config;

import android.content.Context;

public class AppConfig {

    public static volatile String appId = "";

    /**
     * Returns whatever was last assigned to appId; the context is not read.
     */
    public static synchronized String getAppId(Context context) {
        return appId;
    }

    public static String getConfigValue(Context context, int key) {
        return "";
    }
}
