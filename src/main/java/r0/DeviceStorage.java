/*
 * Reads and writes string values in a SharedPreferences file chosen by objectKey. read and write
 * both resolve the file through prefs, so a write is only seen by reads that use the same object
 * key.
 */
package r0;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Private per-app storage of SystemConfig's values: one SharedPreferences file per object key.
 */
public class DeviceStorage {

    public static String read(Context context, String objectKey, String valueKey, String defValue) {
        // A missing entry returns defValue.
        return prefs(context, objectKey).getString(valueKey, defValue);
    }

    /**
     * Writes every entry of values into the object key's file, keeping its other entries.
     */
    public static void write(Context context, String objectKey, Map<String, String> values) {
        SharedPreferences.Editor editor = prefs(context, objectKey).edit();
        for (Map.Entry<String, String> entry : values.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        // commit writes synchronously, so the values are stored when write returns; it blocks the
        // calling thread until then.
        editor.commit();
    }

    private static SharedPreferences prefs(Context context, String objectKey) {
        // Example: objectKey "user" uses the file .SystemConfig_user, and MODE_PRIVATE keeps it to
        // this app.
        return context.getSharedPreferences(".SystemConfig_" + objectKey, Context.MODE_PRIVATE);
    }
}
