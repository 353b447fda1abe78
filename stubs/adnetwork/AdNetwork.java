// Stand-in for the ad network's rewarded-video SDK: no ad server here; it has an ad for each id it is asked to load and plays it on show (video start, reward, close), events on the main looper.
package adnetwork;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Loads and shows rewarded videos by ad id and reports each step through a Listener.
 */
public final class AdNetwork {

    public interface Listener {
        void onInit(boolean success, String msg);

        void onLoadSuccess(String adId);

        void onLoadFail(String adId, String msg);

        void onVideoStart(String adId);

        void onReward(String adId);

        void onClose(String adId);

        void onError(String adId, String msg);
    }

    private static final Set<String> LOADED = ConcurrentHashMap.newKeySet();
    private static volatile boolean initialized;

    private AdNetwork() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(Context context, Listener listener) {
        initialized = context != null;
        post(() -> listener.onInit(initialized, initialized ? "" : "context is null"));
    }

    public static void load(String adId, Listener listener) {
        if (!initialized) {
            post(() -> listener.onLoadFail(adId, "not initialized"));
        } else if (adId == null || adId.isEmpty()) {
            post(() -> listener.onLoadFail(adId, "no ad for id " + adId));
        } else {
            LOADED.add(adId);
            post(() -> listener.onLoadSuccess(adId));
        }
    }

    /**
     * Plays a loaded ad once: video start, reward, close. An ad not loaded is an error.
     */
    public static void show(Activity activity, String adId, Listener listener) {
        if (activity == null || adId == null || !LOADED.remove(adId)) {
            post(() -> listener.onError(adId, "ad not loaded: " + adId));
            return;
        }
        post(() -> {
            listener.onVideoStart(adId);
            listener.onReward(adId);
            listener.onClose(adId);
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
