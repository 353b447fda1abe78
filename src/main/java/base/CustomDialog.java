/*
 * Dialog built from a named layout or a given view, with window size, gravity, animation and
 * cancel behaviour set once in DialogBuilder.build. show may be called from any thread: off the
 * main thread it posts to the main looper and skips the show if the activity has been destroyed in
 * the meantime. Every dialog carries a tag. Shown dialogs are kept per tag in a static map so
 * dismissShown can close one by tag, and dismiss removes an entry only while it still points at
 * that dialog.
 */
package base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog of the SDK: a layout on a transparent, title-less window, made by {@link DialogBuilder}.
 */
public class CustomDialog extends Dialog {

    /**
     * True from a show() called off the main thread until the main thread shows the dialog.
     */
    public volatile boolean pendingShow;

    /**
     * The dialog shown last under each tag, until it is dismissed. Main thread only.
     */
    private static final Map<String, CustomDialog> SHOWN = new HashMap<>();

    /**
     * Kept so the posted show can check that the activity is still alive.
     */
    private final Activity activity;
    private final String tag;

    private CustomDialog(Activity activity, String tag) {
        super(activity);
        this.activity = activity;
        this.tag = tag;
    }

    /**
     * Shows the dialog; called off the main thread, it is shown on the main thread instead.
     */
    @Override
    public void show() {
        // Comparing loopers tells whether this is the main thread; there the dialog shows at once
        // and pendingShow is never set.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            showNow();
            return;
        }
        // Set before posting and cleared first thing in the runnable, even when the show is then
        // skipped.
        pendingShow = true;
        MainLooper.getInstance().post(() -> {
            pendingShow = false;
            // The activity can be destroyed between the post and the run, and showing a dialog on
            // a destroyed activity's window can throw, so the case is only logged.
            if (ContextUtil.isDestroy(activity)) {
                LogTool.e("activity destroyed, dialog not shown: " + tag);
                return;
            }
            showNow();
        });
    }

    private void showNow() {
        super.show();
        // Stored after super.show, so a show that throws leaves no entry.
        SHOWN.put(tag, this);
        LogTool.d("show dialog: " + tag);
    }

    @Override
    public void dismiss() {
        // Identity check: if a newer dialog with the same tag has replaced this one in the map,
        // dismissing the older one leaves the newer entry in place.
        if (SHOWN.get(tag) == this) {
            SHOWN.remove(tag);
        }
        super.dismiss();
    }

    /**
     * Dismisses the dialog shown last under this tag (e.g. a dialog class's name), if any.
     */
    public static void dismissShown(String tag) {
        // An unknown tag, or one whose dialog was already dismissed, does nothing.
        CustomDialog dialog = SHOWN.get(tag);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Builds a {@link CustomDialog}: centred, wrapping its layout, closed by back (see
     * {@link #setCancelable(boolean)}) but not by a touch outside.
     */
    public static class DialogBuilder {
        private final Activity activity;
        private final View contentView;
        private final String tag;
        /**
         * Width and height stay WRAP_CONTENT unless set, and build copies them into the window's
         * LayoutParams.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int gravity = Gravity.CENTER;
        /**
         * 0 means unset, and build then leaves the window's animations as they are.
         */
        private int animStyle;
        private boolean cancelable = true;

        /**
         * @param layoutName name of the layout resource to inflate
         * @param tag        name of the dialog, for the log and dismissShown
         */
        public DialogBuilder(Activity activity, String layoutName, String tag) {
            // Inflated with a null parent, so the root's own layout params are dropped and the
            // window size comes from the builder's fields instead.
            this(activity, LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity, layoutName), null), tag);
        }

        /**
         * @param contentView view shown by the dialog; taken from a former parent if it has one
         * @param tag         name of the dialog, for the log and dismissShown
         */
        public DialogBuilder(Activity activity, View contentView, String tag) {
            this.activity = activity;
            this.contentView = contentView;
            this.tag = tag;
            // A view can have only one parent, and setContentView would throw for a view still
            // inside another layout, so it is detached here.
            if (contentView.getParent() instanceof ViewGroup) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
        }

        /**
         * Window width in dp; MATCH_PARENT and WRAP_CONTENT are passed through.
         */
        public DialogBuilder setWidth(int dp) {
            // Negative values are the LayoutParams constants (MATCH_PARENT is -1, WRAP_CONTENT is
            // -2) and pass unchanged, so setWidth(-1) still fills the width; positive values go
            // through dp2px.
            this.width = dp < 0 ? dp : DensityUtil.dp2px(dp);
            return this;
        }

        /**
         * Window width in pixels.
         */
        public DialogBuilder setWidthPx(int px) {
            // No conversion here, so the negative constants also pass through unchanged.
            this.width = px;
            return this;
        }

        /**
         * Window height in dp; MATCH_PARENT and WRAP_CONTENT are passed through.
         */
        public DialogBuilder setHeight(int dp) {
            this.height = dp < 0 ? dp : DensityUtil.dp2px(dp);
            return this;
        }

        /**
         * Window height in pixels.
         */
        public DialogBuilder setHeightPx(int px) {
            this.height = px;
            return this;
        }

        /**
         * Gravity of the window on the screen (Gravity constants); centred by default.
         */
        public DialogBuilder setGravity(int gravity) {
            this.gravity = gravity;
            return this;
        }

        /**
         * Window animation style resource; 0 keeps the theme's.
         */
        public DialogBuilder setAnimStyle(int styleId) {
            this.animStyle = styleId;
            return this;
        }

        /**
         * Whether back closes the dialog (true by default).
         */
        public DialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Sets the click listener of the view with this id in the layout; an absent view is skipped.
         */
        public DialogBuilder addViewOnClick(int viewId, View.OnClickListener listener) {
            // The view is found in the content view before the dialog exists, so listeners are in
            // place during building; a wrong id only logs a warning and the chain goes on.
            View view = contentView.findViewById(viewId);
            if (view != null) {
                view.setOnClickListener(listener);
            } else {
                LogTool.w("view not found in dialog " + tag + ": " + viewId);
            }
            return this;
        }

        public CustomDialog build() {
            CustomDialog dialog = new CustomDialog(activity, tag);
            // requestWindowFeature has to be called before setContentView, which fixes the order
            // of these two lines.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(contentView);
            dialog.setCancelable(cancelable);
            // Always false, whatever setCancelable chose.
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            if (window != null) {
                // The transparent background lets the layout draw its own shape; the window's
                // default background would otherwise show around it.
                window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The attributes are changed and then passed back through setAttributes, which is
                // what applies them to the window.
                WindowManager.LayoutParams params = window.getAttributes();
                params.width = width;
                params.height = height;
                params.gravity = gravity;
                window.setAttributes(params);
                if (animStyle != 0) {
                    window.setWindowAnimations(animStyle);
                }
            }
            return dialog;
        }
    }
}
