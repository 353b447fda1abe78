/*
 * Shows an agreement or privacy web page in a sized dialog whose only button closes it. The static
 * entry posts creation through MainLooper, and a fresh instance checks the activity, the
 * application and the URL before doing anything. It then sizes the dialog from the display and
 * shows it. After that it fills the logo, the title and the WebView.
 */
package app.dialog;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Point;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.DensityUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.WebViewConfigUtil;

import base.CustomDialog;

public class AgreementDialog {
    /**
     * Null until showAgreementDialog builds it, and kept so that dismissDialog can close it.
     */
    public CustomDialog dialog;

    public AgreementDialog() {
    }

    /**
     * Each call creates a new instance, so the dismissDialog at the start of showAgreementDialog
     * finds that instance's dialog still null.
     */
    public static void showAgreement(Activity activity, String url) {
        MainLooper.getInstance().post(() -> new AgreementDialog().showAgreementDialog(activity, url));
    }

    public final void showAgreementDialog(Activity activity, String url) {
        dismissDialog();

        if (ContextUtil.isDestroy(activity)) return;
        Application app = AwSDK.mApplication;
        if (ContextUtil.isDestroy(app)) return;

        // An empty URL shows a toast and builds no dialog.
        if (Kits.Empty.check(url)) {
            ToastUtil.toast(ResourceUtil.getString("aw_url_empty"));
            return;
        }

        Point point = new Point();
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getSize(point);

        // Landscape uses two thirds of the display width and the full height minus 40dp. Portrait
        // uses a fixed 320dp width and two thirds of the height. For example, a 2400x1080
        // landscape display gives 1600 px wide and 1080 minus dp2px(40) tall.
        int width = (Constants.IS_LANDSCAPE ? point.x * 2 / 3 : DensityUtil.dp2px(320));
        int height = Constants.IS_LANDSCAPE
                ? point.y - DensityUtil.dp2px(40)
                : point.y * 2 / 3;

        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_agreement", AgreementDialog.class.getName())
                .setWidthPx(width)
                .setHeightPx(height)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_agree"), this::onAgreeClick)
                .build();

        dialog.show();

        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty logo resource name hides the image instead of resolving a drawable id.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }

        TextView tvName = dialog.findViewById(ResourceUtil.getId(activity, "tv_name"));
        // The title is picked by exact URL match: CHILDREN_URL first, then AGREEMENT_URL, and
        // every other URL falls back to the privacy text.
        if (url.equals(Constants.CHILDREN_URL)) {
            tvName.setText(ResourceUtil.getString("aw_child_privacy_agreement_text"));
        } else {
            tvName.setText(ResourceUtil.getString(url.equals(Constants.AGREEMENT_URL) ? "aw_user_agreement_text" : "aw_privacy_tactics_text"));
        }

        WebView webView = dialog.findViewById(ResourceUtil.getId(activity, "webView"));
        // The WebView is configured before loadUrl so the settings apply to this first load.
        WebViewConfigUtil.setWebViewConfig(webView);
        webView.loadUrl(url);

        LogTool.e("url:" + url);
    }

    private void onAgreeClick(View view) {
        dismissDialog();
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
