/*
 * Shows a short toast with the application context. When called from another thread it reposts
 * itself to the main looper, so a Toast is only ever created on the main thread.
 */
package com.beldano.sdk.util;

import android.os.Looper;
import android.widget.Toast;

import com.beldano.sdk.AwSDK;

/**
 * Short toasts from any thread; the toast itself is always shown on the main thread.
 */
public class ToastUtil {

    public static void toast(String msg) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(AwSDK.mApplication, msg, Toast.LENGTH_SHORT).show();
        } else {
            MainLooper.getInstance().post(() -> toast(msg));
        }
    }
}
