/*
 * Looks up the advertising id by reflection, so the SDK builds and runs whether or not the Play
 * services ads library is on the class path.
 */
package com.beldano.sdk.util;

import android.content.Context;

/**
 * Google's advertising id through Google Play services, when the host ships their ads-identifier
 * library. Without it (as in this build, and on devices without Play services) the id is "",
 * which is what such a device reports.
 */
public class AdvertisingIdUtil {

    /**
     * Blocks on Play services: call off the main thread.
     */
    public static String getGoogleAdId(Context context) {
        try {
            Class<?> client = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            // The static method is invoked with a null receiver; Play services may block or throw
            // from inside this call.
            Object info = client.getMethod("getAdvertisingIdInfo", Context.class).invoke(null, context);
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (ClassNotFoundException e) {
            return "";
        } catch (Exception e) {
            LogTool.e(e);
            return "";
        }
    }
}
