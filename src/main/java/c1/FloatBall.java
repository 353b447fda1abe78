/*
 * A round ImageView in the theme colour that shows the configured logo and is placed by margins
 * inside a parent layout. FloatBallBuilder creates it, adds it to the parent a third of the screen
 * down and attaches it to FloatBallManager. updatePosition clamps it back inside the parent and
 * brings it to the front. setVisibility asks the manager's flags, so a request to show it takes
 * effect only when they allow it.
 */
package c1;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.ResourceUtil;

import b1.FloatBallManager;

/**
 * The round button at the left edge of the game screen that opens the web dialog when tapped. It
 * only becomes visible while FloatBallManager is enabled and not hidden.
 */
public class FloatBall extends ImageView {

    /**
     * Used for both width and height, and converted to pixels in build.
     */
    private static final int SIZE_DP = 48;
    /**
     * Read on each updatePosition, for the parent's height at that moment.
     */
    private final ViewGroup parentLayout;

    private FloatBall(Activity activity, ViewGroup parentLayout) {
        super(activity);
        this.parentLayout = parentLayout;
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.OVAL);
        // The colour is looked up by resource name, so the host app must define "aw_theme_color".
        background.setColor(ContextCompat.getColor(activity, ResourceUtil.getColorId(activity, "aw_theme_color")));
        setBackground(background);
        // Without a configured logo the ball shows only the coloured circle.
        if (!Kits.Empty.check(Constants.LOGO_RES)) {
            setImageResource(ResourceUtil.getDrawableId(activity, Constants.LOGO_RES));
        }
        setScaleType(ScaleType.CENTER_INSIDE);
        // 8 dp on each side leaves 32 dp for the logo inside the 48 dp ball.
        int padding = DensityUtil.dp2px(8);
        setPadding(padding, padding, padding, padding);
    }

    public ViewGroup.MarginLayoutParams getMarginParams() {
        // The cast relies on the ball keeping the margin-capable params that build gives it.
        return (ViewGroup.MarginLayoutParams) getLayoutParams();
    }

    /**
     * Keeps the ball at the left edge, inside the parent's current height, and on top of the game.
     */
    public void updatePosition() {
        ViewGroup.MarginLayoutParams params = getMarginParams();
        // The height stands for the ball's size, since build makes the ball square.
        int size = params.height;
        int parentHeight = parentLayout.getHeight();
        // Example: a parent 1080 px high, a 144 px ball and topMargin 1000 give 936; a negative
        // margin becomes 0. Before the parent is laid out its height is 0 and the margin is left
        // as it is.
        if (parentHeight > size) {
            params.topMargin = Math.max(0, Math.min(params.topMargin, parentHeight - size));
        }
        // The ball always goes back to the left edge.
        params.leftMargin = 0;
        setLayoutParams(params);
        // Keeps the ball above game views added later to the same parent.
        bringToFront();
    }

    @Override
    public void setVisibility(int visibility) {
        FloatBallManager manager = FloatBallManager.getInstance();
        // Only a request to become visible is blocked; GONE and INVISIBLE always pass, so the ball
        // can be hidden in any state.
        if (visibility == View.VISIBLE && (!FloatBallManager.enabled || manager.isHidden())) {
            return;
        }
        super.setVisibility(visibility);
    }

    public static class FloatBallBuilder {
        private final Activity activity;
        private final ViewGroup parentLayout;
        private View.OnClickListener onClickListener;

        public FloatBallBuilder(Activity activity, ViewGroup parentLayout) {
            this.activity = activity;
            this.parentLayout = parentLayout;
        }

        public FloatBallBuilder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        /**
         * Adds the ball to the parent layout, a third of the way down, and hands it to the manager.
         */
        public FloatBall build() {
            FloatBall ball = new FloatBall(activity, parentLayout);
            ball.setOnClickListener(onClickListener);
            int size = DensityUtil.dp2px(SIZE_DP);
            ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(size, size);
            // Example: a 2400 px tall display gives topMargin 800. This uses the display height,
            // not the parent's, and updatePosition later clamps against the parent.
            params.topMargin = activity.getResources().getDisplayMetrics().heightPixels / 3;
            parentLayout.addView(ball, params);
            // Attached after addView, so destroy finds a parent to remove it from.
            FloatBallManager.getInstance().attach(ball);
            return ball;
        }
    }
}
