/*
 * Holds the process-wide setup steps and a network hint that follows connectivity. The
 * connectivity callbacks and the onStart and onResume hooks all lead to showNetworkHint and
 * hideNetworkHint. Those run on the main thread and share the networkHintShown flag. initServices
 * needs AwSDK.mApplication, and showing the hint needs a live AwSDK.mActivity.
 */
package sdk.facade;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Build;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;

import app.dialog.NetworkHintDialog;
import lifecycle.SdkActivityLifecycle;

/**
 * Process-wide setup run from initApplication, and the network hint kept in step with the
 * connection while the game is in front.
 */
public class SdkEnvironment {

    // Touched on the main thread only.
    private static boolean networkHintShown;

    /**
     * Channel values from the host's meta-data.
     */
    public static void initBase() {
        ChannelInfo.init();
    }

    /**
     * A debuggable host build logs from the start.
     */
    public static void initExtras() {
        // Only switches logging on; a build that is not debuggable leaves LogTool.isDebug as it
        // was.
        if ((AwSDK.mApplication.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            LogTool.isDebug = true;
        }
    }

    /**
     * Follows the default network (Android N and later): lost while the game is in front shows
     * the network hint, back closes it.
     */
    public static void initServices() {
        ConnectivityManager cm = (ConnectivityManager) AwSDK.mApplication.getSystemService(Context.CONNECTIVITY_SERVICE);
        // registerDefaultNetworkCallback exists from API 24 (N). Older devices get no hint on
        // network changes, only from the onStart and onResume checks.
        if (cm == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        cm.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Network callbacks arrive on a ConnectivityManager thread, and posting to the
                // main looper keeps the flag and the dialog on the main thread.
                MainLooper.getInstance().post(SdkEnvironment::hideNetworkHint);
            }

            @Override
            public void onLost(Network network) {
                MainLooper.getInstance().post(() -> {
                    // Foreground is checked when the posted task runs, not when the loss happened.
                    // In the background nothing is shown, and onStart catches up later.
                    if (SdkActivityLifecycle.isForeground()) {
                        showNetworkHint();
                    }
                });
            }
        });
    }

    /**
     * The game's activity came to the front: without a network the hint is shown.
     */
    public static void onStart(Activity activity) {
        if (!ContextUtil.isDestroy(activity) && !Kits.isNetConnected(activity)) {
            showNetworkHint();
        }
    }

    /**
     * Back from elsewhere (e.g. the network settings): with a network the hint closes.
     */
    public static void onResume(Activity activity) {
        if (!ContextUtil.isDestroy(activity) && Kits.isNetConnected(activity)) {
            hideNetworkHint();
        }
    }

    /**
     * The hint lives on the game's activity, so nothing happens before it is attached.
     */
    private static void showNetworkHint() {
        if (!ContextUtil.isDestroy(AwSDK.mActivity)) {
            // Set so a later available network knows there is a hint to close; a repeated loss
            // shows it again and keeps the flag true.
            networkHintShown = true;
            NetworkHintDialog.show();
        }
    }

    /**
     * Closes the hint this class showed.
     */
    private static void hideNetworkHint() {
        // Several onAvailable callbacks close the hint only once, and hide is never called when no
        // hint was shown.
        if (networkHintShown) {
            networkHintShown = false;
            NetworkHintDialog.hide();
        }
    }
}
