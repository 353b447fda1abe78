/*
 * Reads the plugin list on each call and runs each class's init in list order on the calling
 * thread. A plugin that fails is logged and skipped, and calling load twice runs every init again.
 */
package plugin;

import android.app.Activity;

import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;

import java.lang.reflect.Method;

/**
 * Starts the optional plugins the host lists in its meta-data AW_PLUGINS (class names separated
 * by commas), each through its public static init(Activity).
 */
public class PluginLoader {

    public static void load(Activity activity) {
        String plugins = Kits.Package.getAppMetaData("AW_PLUGINS");
        if (Kits.Empty.check(plugins)) {
            return;
        }
        for (String name : plugins.split(",")) {
            String className = name.trim();
            // Skips the empty entries left by input such as "a,,b" or a trailing comma.
            if (className.isEmpty()) {
                continue;
            }
            try {
                Method init = Class.forName(className).getMethod("init", Activity.class);
                // A null target only works for a static method; an instance init throws and lands
                // in the catch below.
                init.invoke(null, activity);
                LogTool.d("plugin loaded: " + className);
            } catch (Throwable e) {
                LogTool.e("plugin failed: " + className, e);
            }
        }
    }
}
