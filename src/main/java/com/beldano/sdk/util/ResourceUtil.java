/*
 * Every typed getter funnels into one private lookup that passes the resource type name and the
 * context's own package name to Resources.getIdentifier. String text is read through the SDK-wide
 * application context rather than a caller's context.
 */
package com.beldano.sdk.util;

import android.content.Context;

import com.beldano.sdk.AwSDK;

/**
 * Looks resources up by name, since the SDK's resources are merged into the host's package.
 */
public class ResourceUtil {

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getDrawableId(Context context, String name) {
        return getIdentifier(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getIdentifier(context, name, "color");
    }

    public static int getStyleId(Context context, String name) {
        return getIdentifier(context, name, "style");
    }

    /**
     * The text of a string resource, read through AwSDK.mApplication.
     */
    public static String getString(String name) {
        // AwSDK.mApplication must be set before the first call. Context.getString throws
        // Resources.NotFoundException when the lookup yields 0.
        Context context = AwSDK.mApplication;
        return context.getString(getIdentifier(context, name, "string"));
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 when no resource has that name and type, so the id getters hand
        // back 0 instead of throwing.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
