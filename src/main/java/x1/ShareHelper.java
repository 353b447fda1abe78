/*
 * Builds share requests: plain text goes to the Android chooser, while links, bitmaps and image
 * paths or urls become WeChat media messages sent through send. Every WeChat path first checks
 * that WeChat is installed, and if it is not it shows a toast and stops. A remote image is fetched
 * on the network executor and handed back to shareBitmap on the main looper, so it reaches WeChat
 * the same way as an in-memory bitmap.
 */
package x1;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beldano.sdk.Constants;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.wechat.WeixinLogin;

/**
 * Shares text through the system chooser and links or pictures to WeChat (type 0 chat, 1 moments).
 */
public class ShareHelper {

    /**
     * Thumbnails are scaled to 120 by 120 pixels whatever the source's shape, so a 1080x1920
     * picture is squeezed into a square.
     */
    private static final int THUMB_SIZE = 120;

    public static void shareText(Activity activity, String title, String description) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, description);
        // The title is used both as the subject extra and as the chooser's heading.
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareUrl(Activity activity, String title, String description, String webUrl, int type) {
        if (!isWXInstalled()) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(webUrl));
        message.title = title;
        message.description = description;
        send(activity, "webpage", message, type);
    }

    public static void shareBitmap(Activity activity, Bitmap bitmap, int type) {
        if (!isWXInstalled()) {
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXImageObject(bitmap));
        message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
        send(activity, "img", message, type);
    }

    /**
     * A local path is shared as it is; an http(s) url is downloaded first.
     */
    public static void shareImageUrl(Activity activity, String url, int type) {
        if (!isWXInstalled()) {
            return;
        }
        // Anything that does not start with "http" is treated as a local file path, and both http
        // and https urls take the download branch.
        if (!url.startsWith("http")) {
            WXImageObject image = new WXImageObject();
            image.setImagePath(url);
            WXMediaMessage message = new WXMediaMessage(image);
            // A file that cannot be decoded is still shared by its path, only without a thumbnail.
            Bitmap bitmap = BitmapFactory.decodeFile(url);
            if (bitmap != null) {
                message.setThumbImage(Bitmap.createScaledBitmap(bitmap, THUMB_SIZE, THUMB_SIZE, true));
            }
            send(activity, "img", message, type);
            return;
        }
        AppExecutors.getInstance().networkIO().execute(() -> {
            Bitmap bitmap = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                try (InputStream in = connection.getInputStream()) {
                    bitmap = BitmapFactory.decodeStream(in);
                } finally {
                    connection.disconnect();
                }
            } catch (Exception e) {
                LogTool.e(e);
            }
            // Copied into an effectively final local so the posted lambda can capture it; null
            // means the download or the decode failed.
            Bitmap picture = bitmap;
            MainLooper.getInstance().post(() -> {
                if (picture == null) {
                    ToastUtil.toast(ResourceUtil.getString("aw_share_image_fail"));
                } else {
                    // shareBitmap checks for WeChat again here, on the main thread, before it
                    // sends.
                    shareBitmap(activity, picture, type);
                }
            });
        });
    }

    private static boolean isWXInstalled() {
        if (!Kits.Package.isWXInstalled()) {
            ToastUtil.toast(ResourceUtil.getString("aw_wx_not_installed"));
            return false;
        }
        return true;
    }

    private static void send(Activity activity, String kind, WXMediaMessage message, int type) {
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The kind followed by the current millisecond gives each request its own transaction, for
        // example "img" plus the time.
        req.transaction = kind + System.currentTimeMillis();
        req.message = message;
        // Only type 1 goes to moments; 0 and every other value go to the chat session.
        req.scene = type == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        // The result of sendReq is only logged, and the caller is not told whether the send went
        // through.
        boolean sent = WeixinLogin.createApi(activity, Constants.WX_APP_ID).sendReq(req);
        LogTool.d("微信分享", kind, sent);
    }
}
