package config;

import android.content.Context;

public class AppConfig {

    public static volatile String appId = "";

    /**
     * Config key and its index; SdkInitializer runs only when the key is set and the index is 0 or
     * more.
     */
    public static volatile String configKey = "";

    public static volatile int configIndex = -1;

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
