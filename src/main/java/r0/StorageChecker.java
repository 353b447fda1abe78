/*
 * Returns true only when the external storage state is MEDIA_MOUNTED.
 */
package r0;

import android.os.Environment;

/**
 * Tells whether the shared external storage can be read and written.
 */
public class StorageChecker {

    public static boolean isAvailable() {
        // Any error while reading the state counts as unavailable.
        try {
            return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        } catch (Throwable e) {
            return false;
        }
    }
}
