/*
 * Routes a web page's file-input request to the system picker, opened from AwSDK.mActivity, and
 * returns the picked files to the page. inject installs a WebChromeClient whose onShowFileChooser
 * stores the page's callback in the static pendingFiles and starts the picker with
 * REQUEST_FILE_CHOOSER. The host activity must pass its own onActivityResult here so the callback
 * is answered and cleared. Only one request waits at a time, shared by every injected WebView.
 */
package api;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;

/**
 * Lets the SDK's web pages pick files: a page's file input opens the system picker on the game's
 * activity, and the picker's answer comes back through {@link #onActivityResult}.
 */
public class WebViewJsInjector {

    /**
     * The host activity must pass this request code through unchanged; onActivityResult ignores
     * any other code.
     */
    public static final int REQUEST_FILE_CHOOSER = 10301;

    /**
     * The page waiting for picked files, or null.
     */
    private static ValueCallback<Uri[]> pendingFiles;

    public static void inject(WebView webView) {
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, FileChooserParams params) {
                Activity activity = AwSDK.mActivity;
                // Returning false tells the WebView no chooser was opened.
                if (ContextUtil.isDestroy(activity)) {
                    return false;
                }
                // An earlier request that was never answered is completed with null, read as a
                // cancel, so that page's input is not left waiting before it is replaced.
                if (pendingFiles != null) {
                    pendingFiles.onReceiveValue(null);
                }
                pendingFiles = callback;
                try {
                    activity.startActivityForResult(params.createIntent(), REQUEST_FILE_CHOOSER);
                    return true;
                } catch (Exception e) {
                    LogTool.e(e);
                    // Cleared because returning false leaves the callback to the WebView; keeping
                    // it would let a later result answer it too.
                    pendingFiles = null;
                    return false;
                }
            }
        });
    }

    /**
     * Hands the picker's answer (none when cancelled) to the waiting page.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_FILE_CHOOSER || pendingFiles == null) {
            return;
        }
        // parseResult gives null for a non-OK result code, which the page reads as a cancel;
        // clearing the field afterwards makes a repeated result with this code do nothing.
        pendingFiles.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
        pendingFiles = null;
    }
}
