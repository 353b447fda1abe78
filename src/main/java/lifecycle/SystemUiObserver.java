/*
 * Attaches a visibility listener to an activity's decor view and calls back whenever a change
 * leaves the fullscreen flag off.
 */
package lifecycle;

import android.app.Activity;
import android.view.View;

/**
 * Reports when the system bars come back into view on an activity's window.
 */
public class SystemUiObserver {

    public interface Listener {
        void onSystemBarsShown(Activity activity);
    }

    public static void observe(Activity activity, Listener listener) {
        View decorView = activity.getWindow().getDecorView();
        // A decor view holds one such listener, so a second observe on the same activity replaces
        // the first.
        decorView.setOnSystemUiVisibilityChangeListener(visibility -> {
            // The bars are visible again once the fullscreen flag is cleared.
            if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                listener.onSystemBarsShown(activity);
            }
        });
    }
}
