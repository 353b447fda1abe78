/*
 * Returns an empty string as the default value, whatever context is passed.
 */
package config;

import android.content.Context;

public class DefaultConfig {
    public static String getDefaultValue(Context context) {
        return "";
    }

}
