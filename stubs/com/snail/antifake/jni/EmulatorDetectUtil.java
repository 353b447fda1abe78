// Stand-in for the snail anti-fake library's EmulatorDetectUtil: a plain check of android.os.Build values.
package com.snail.antifake.jni;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import aidl.EmulatorCheck;

/**
 * Emulator detection over the library's binder interface, answered by a check of the build
 * fingerprint, model, manufacturer, hardware and product.
 */
public class EmulatorDetectUtil {

    public static boolean isEmulator(Context context) {
        IBinder check = new BuildCheck();
        try {
            call(check, 2);
            return call(check, 1) != 0;
        } catch (RemoteException e) {
            return false;
        }
    }

    /**
     * One transaction over the binder (2 runCheck, 1 isEmulator); returns the reply's int, if any.
     */
    private static int call(IBinder binder, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(binder.getInterfaceDescriptor());
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply.dataAvail() > 0 ? reply.readInt() : 0;
        } finally {
            reply.recycle();
            data.recycle();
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
