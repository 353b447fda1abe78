/*
 * Singleton that holds the one attached FloatBall and the two flags FloatBall.setVisibility checks
 * before it lets the ball become visible. FloatBallBuilder.build registers each new ball through
 * attach. destroy resets both flags, detaches the ball and also clears FloatBallHelper's
 * reference, so the old view is not kept anywhere.
 */
package b1;

import android.view.ViewGroup;

import com.beldano.sdk.floatball.FloatBallHelper;

import c1.FloatBall;

/**
 * Owns the float ball view: whether it may show (enabled, hidden) and its removal.
 */
public class FloatBallManager {

    /**
     * False until the ball is first shown after login; destroy() clears it again.
     */
    public static volatile boolean enabled;
    private static final FloatBallManager INSTANCE = new FloatBallManager();
    /**
     * Starts hidden, so a fresh ball stays invisible until setHidden(false) is called.
     */
    private volatile boolean hidden = true;
    /**
     * Each attach replaces it, so destroy removes only the latest ball.
     */
    private FloatBall floatBall;

    public static FloatBallManager getInstance() {
        return INSTANCE;
    }

    public void attach(FloatBall ball) {
        floatBall = ball;
    }

    public boolean isHidden() {
        return hidden;
    }

    /**
     * Unhiding lets the ball show again; it does not show it.
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Removes the ball from its parent; the next showFloatBall builds a new one.
     */
    public void destroy() {
        enabled = false;
        hidden = true;
        if (floatBall != null) {
            // A ball that was never added, or was already removed, has no parent and is only
            // dropped.
            ViewGroup parent = (ViewGroup) floatBall.getParent();
            if (parent != null) {
                parent.removeView(floatBall);
            }
            floatBall = null;
        }
        FloatBallHelper.get().floatBall = null;
    }
}
