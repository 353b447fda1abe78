/*
 * Looks for a stored JSON string in two places in order, a JVM system property and then a file on
 * external storage. It returns null when neither yields text and checks StorageChecker before
 * touching the file.
 */
package r0;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Where SystemConfig's encrypted JSON objects live: a system property named by the object key,
 * else the file .SystemConfig/objectKey on the external storage.
 */
public class JsonStorage {

    /**
     * Returns the JSON text kept under objectKey, or null when there is none.
     */
    public static String read(String objectKey) {
        String json = System.getProperty(objectKey);
        // An empty property counts as absent and falls through to the file.
        if (json != null && json.length() > 0) {
            return json;
        }
        if (!StorageChecker.isAvailable()) {
            return null;
        }
        File file = new File(Environment.getExternalStorageDirectory(), ".SystemConfig" + File.separator + objectKey);
        // A missing path or a directory gives null.
        if (!file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            // The bytes are collected whole and decoded at the end, so multibyte characters split
            // across 4096-byte reads stay intact.
            return out.toString("UTF-8");
        } catch (Exception e) {
            // Any read or decode error looks the same as no stored value.
            return null;
        }
    }
}
