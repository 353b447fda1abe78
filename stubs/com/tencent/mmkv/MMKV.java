// Stand-in for Tencent MMKV, whose native library is Android-only: the members the SDK calls, kept in the app's SharedPreferences.
package com.tencent.mmkv;

import android.content.Context;
import android.content.SharedPreferences;

import java.io.File;

/**
 * Key-value store with MMKV's calls. Every write is committed before it returns, as MMKV's
 * memory-mapped file is.
 */
public class MMKV {

    private static volatile Context appContext;
    private static volatile MMKV defaultInstance;

    private final SharedPreferences prefs;

    private MMKV(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /**
     * Must run before defaultMMKV(); returns the storage root, as MMKV does.
     */
    public static String initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        defaultInstance = null;
        // Unlike MMKV, which loads its native library and keeps its files under this directory,
        // this stub only computes the path, creates nothing there and keeps all data in
        // SharedPreferences.
        return new File(appContext.getFilesDir(), "mmkv").getAbsolutePath();
    }

    public static MMKV defaultMMKV() {
        if (appContext == null) {
            throw new IllegalStateException("You should Call MMKV.initialize() first.");
        }
        if (defaultInstance == null) {
            synchronized (MMKV.class) {
                if (defaultInstance == null) {
                    defaultInstance = new MMKV(appContext.getSharedPreferences("mmkv.default", Context.MODE_PRIVATE));
                }
            }
        }
        return defaultInstance;
    }

    public boolean encode(String key, String value) {
        return prefs.edit().putString(key, value).commit();
    }

    public boolean encode(String key, long value) {
        return prefs.edit().putLong(key, value).commit();
    }

    public boolean encode(String key, boolean value) {
        return prefs.edit().putBoolean(key, value).commit();
    }

    public String decodeString(String key) {
        return prefs.getString(key, null);
    }

    public long decodeLong(String key) {
        return prefs.getLong(key, 0L);
    }

    public boolean decodeBool(String key) {
        return prefs.getBoolean(key, false);
    }

    public void removeValueForKey(String key) {
        prefs.edit().remove(key).commit();
    }
}
