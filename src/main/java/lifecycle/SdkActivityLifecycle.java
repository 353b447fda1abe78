/*
 * Counts started activities across the process. onActivityStarted and onActivityStopped raise and
 * lower the count under one class-wide lock, which isForeground also holds. The count only works
 * once this is registered with the Application.
 */
package lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Follows every activity of the host process to tell whether the game is in front.
 */
public class SdkActivityLifecycle implements Application.ActivityLifecycleCallbacks {

    private static int startedCount;

    /**
     * True while at least one activity of the process is started.
     */
    public static synchronized boolean isForeground() {
        return startedCount > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Same lock as the static synchronized isForeground, so reads see every update.
        synchronized (SdkActivityLifecycle.class) {
            startedCount++;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        synchronized (SdkActivityLifecycle.class) {
            // Clamps the count at zero for an activity that started before registration and then
            // stops without a matching start. Example: count 0, one stop, count stays 0 instead of
            // -1, so the next start still reads as foreground.
            if (startedCount > 0) {
                startedCount--;
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // Only started and stopped count.
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only started and stopped count.
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Only started and stopped count.
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        // Only started and stopped count.
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Only started and stopped count.
    }
}
