/*
 * Each method sets system UI visibility flags on a window's decor view. The Activity and Dialog
 * variants hide only the navigation bar, in sticky immersive mode. hideAllBottomUIMenu adds the
 * fullscreen flags and, on Android 9 and later, lets the window extend into a short-edge display
 * cutout.
 */
package com.beldano.sdk.util;

import android.app.Activity;
import android.app.Dialog;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * Keeps the game full screen: hides the navigation bar (and, for the game's own window, the
 * status bar too) until the player swipes them in.
 */
public class SystemBarUtil {

    /**
     * LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION size the layout as if the bar were hidden, so
     * content does not jump when the bar slides in. IMMERSIVE_STICKY hides the bar again after a
     * swipe shows it.
     */
    private static final int HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    public static void hideBottomUIMenu(Activity activity) {
        if (activity != null) {
            hide(activity.getWindow(), HIDE_NAVIGATION);
        }
    }

    public static void hideBottomUIMenu(Dialog dialog) {
        if (dialog != null) {
            hide(dialog.getWindow(), HIDE_NAVIGATION);
        }
    }

    /**
     * Hides the navigation and status bars and lets the game draw into a display cutout.
     */
    public static void hideAllBottomUIMenu(Activity activity) {
        if (activity == null || activity.getWindow() == null) {
            return;
        }
        Window window = activity.getWindow();
        // layoutInDisplayCutoutMode exists only from API 28, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            window.setAttributes(lp);
        }
        hide(window, HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    private static void hide(Window window, int flags) {
        if (window != null) {
            // setSystemUiVisibility replaces the whole flag set, so each call leaves exactly the
            // flags passed.
            window.getDecorView().setSystemUiVisibility(flags);
        }
    }
}
