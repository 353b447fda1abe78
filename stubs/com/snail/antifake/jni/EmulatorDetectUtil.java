// Stand-in for the snail anti-fake library's EmulatorDetectUtil: a plain check of android.os.Build values.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;
import android.os.RemoteException;

import aidl.EmulatorCheck;

/**
 * Emulator detection through the library's binder interface, answered by a check of the build
 * fingerprint, model, manufacturer, hardware and product.
 */
public class EmulatorDetectUtil {

    public static boolean a(Context context) {
        EmulatorCheck check = EmulatorCheck.EmulatorCheckStub.asInterface(new BuildCheck());
        try {
            check.runCheck();
            return check.isEmulator();
        } catch (RemoteException e) {
            return false;
        }
    }

    private static class BuildCheck extends EmulatorCheck.EmulatorCheckStub {
        private volatile boolean emulator;

        @Override
        public void runCheck() {
            String fingerprint = String.valueOf(Build.FINGERPRINT);
            String model = String.valueOf(Build.MODEL);
            String hardware = String.valueOf(Build.HARDWARE);
            emulator = fingerprint.startsWith("generic")
                    || fingerprint.startsWith("unknown")
                    || fingerprint.contains("emulator")
                    || model.contains("google_sdk")
                    || model.contains("Emulator")
                    || model.contains("Android SDK built for")
                    || String.valueOf(Build.MANUFACTURER).contains("Genymotion")
                    || hardware.contains("goldfish")
                    || hardware.contains("ranchu")
                    || hardware.contains("vbox86")
                    || String.valueOf(Build.PRODUCT).startsWith("sdk");
        }

        @Override
        public boolean isEmulator() {
            return emulator;
        }
    }
}
