/*
 * Tells UI code whether a dialog can still be shown on a context.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.content.Context;

/**
 * Whether a context can still show UI.
 */
public class ContextUtil {

    /**
     * True for null and for an activity that is finishing or destroyed.
     */
    public static boolean isDestroy(Context context) {
        if (context == null) {
            return true;
        }
        // Non-activity contexts, such as the application, always count as alive.
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        return false;
    }
}
