/*
 * Stores and reads string values encrypted with CryptoHelper's key in two places: device storage
 * through DeviceStorage, and a JSON object per objectKey kept through JsonStorage. Saving in JSON
 * form also publishes the whole JSON as a Java system property named objectKey and, when storage
 * is available, rewrites a file under a hidden .SystemConfig directory on external storage. Every
 * method catches all throwables and reports failure by returning null or by writing nothing. The
 * JSON methods are synchronized on the class, so the read-modify-write in saveJsonValue does not
 * interleave with another JSON call.
 */
package sysconfig;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import p0.StringUtil;
import o0.CryptoHelper;
import r0.DeviceStorage;
import r0.JsonStorage;
import r0.StorageChecker;

/**
 * 系统级数据操作
 */
public class SystemConfig {

    /**
     * 读取加密文件内容
     */
    public static String readDeviceString(Context context, String objectKey, String valueKey) {

        // A null context or an empty key returns null before storage is touched.
        if (context == null
                || StringUtil.isEmpty(objectKey)
                || StringUtil.isEmpty(valueKey)) {
            return null;
        }
        try {
            // The default of "" makes a missing entry count as empty, so it returns null without
            // decrypting.
            String s = DeviceStorage.read(context, objectKey, valueKey, "");
            if (StringUtil.isEmpty(s)) {
                return null;
            }
            return CryptoHelper.decrypt(CryptoHelper.getKey(), s);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 写入加密文件内容
     */
    public static void saveDeviceString(Context context, String objectKey, String valueKey, String value) {

        // Empty keys or a null context write nothing; the value itself is not checked here.
        if (StringUtil.isEmpty(objectKey)
                || StringUtil.isEmpty(valueKey)
                || context == null) {
            return;
        }
        try {
            String saveValue = CryptoHelper.encrypt(CryptoHelper.getKey(), value);
            Map<String, String> params = new HashMap<>();
            // Each call writes a single key under objectKey through DeviceStorage.
            params.put(valueKey, saveValue);
            DeviceStorage.write(context, objectKey, params);
        } catch (Throwable e) {
        }
    }

    /**
     * 读取加密Json的文件内容
     */
    public synchronized static String readJsonValue(String objectKey, String valueKey) {

        if (StringUtil.isEmpty(objectKey)
                || StringUtil.isEmpty(valueKey)) {
            return null;
        }

        try {
            String jsonString = JsonStorage.read(objectKey);
            if (StringUtil.isEmpty(jsonString)) {
                return null;
            }

            JSONObject object = new JSONObject(jsonString);
            // getString throws when the key is missing, and the catch below then turns that into
            // null.
            String encryptValue = object.getString(valueKey);

            if (StringUtil.isEmpty(encryptValue)) {
                return null;
            }

            return CryptoHelper.decrypt(CryptoHelper.getKey(), encryptValue);
        } catch (Throwable e) {
        }

        return null;
    }

    /**
     * 构建加密Json，写入对应的系统属性，并以它替换存储卡上的旧文件
     */
    public synchronized static void saveJsonValue(String objectKey, String valueKey, String value) {
        if (StringUtil.isEmpty(objectKey)
                || StringUtil.isEmpty(valueKey)) {
            return;
        }
        try {
            // Existing JSON is read first so that other valueKeys under the same objectKey are
            // kept. For example, stored {"a":"x"} saved with "b" becomes
            // {"a":"x","b":<encrypted>}; empty or unparsable JSON starts a new object.
            String jsonString = JsonStorage.read(objectKey);
            JSONObject object = new JSONObject();
            if (StringUtil.isNotEmpty(jsonString)) {
                try {
                    object = new JSONObject(jsonString);
                } catch (Exception e2) {
                    object = new JSONObject();
                }
            }
            String saveValue = CryptoHelper.encrypt(CryptoHelper.getKey(), value);
            object.put(valueKey, saveValue);
            String json = object.toString();

            try {
                // A failure here is caught so that the file write still runs.
                System.setProperty(objectKey, json);
            } catch (Throwable th) {
            }
            if (StorageChecker.isAvailable()) {// 存储卡可用
                try {
                    // Relative path under the external storage root: .SystemConfig/objectKey.
                    String key = ".SystemConfig" + File.separator + objectKey;
                    if (StorageChecker.isAvailable()) {
                        File objectFile = new File(Environment.getExternalStorageDirectory(), key);
                        // The old file is deleted, the parent directories are created, and the
                        // full JSON is written as UTF-8 in its place.
                        if (objectFile.exists() && objectFile.isFile()) {
                            objectFile.delete();
                        }
                        objectFile.getParentFile().mkdirs();
                        try (FileOutputStream out = new FileOutputStream(objectFile)) {
                            out.write(json.getBytes("UTF-8"));
                        }
                    }
                } catch (Exception e4) {
                }
            }
        } catch (Throwable e) {
        }
    }
}
