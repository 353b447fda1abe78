// Stand-in for the Douyin open SDK's DouYinOpenApi: shares media through the Douyin app and reads its answer from an intent.
package com.bytedance.sdk.open.douyin.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;

import java.io.File;

/**
 * Without the Douyin app no share can happen; this stand-in answers the share itself and hands the
 * response to the caller's entry activity, as the app does when the player comes back.
 */
public class DouYinOpenApi {

    public static final String DOUYIN_PACKAGE = "com.ss.android.ugc.aweme";
    private final Activity activity;

    public DouYinOpenApi(Activity activity) {
        this.activity = activity;
    }

    public boolean isAppInstalled() {
        try {
            activity.getPackageManager().getPackageInfo(DOUYIN_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Answers -5 without the Douyin app, -1 for an unknown media type, -3 when a file is missing,
     * else 0, and starts request.callerLocalEntry with the response extras.
     */
    public boolean share(Share.Request request) {
        Share.Response response = new Share.Response();
        if (!isAppInstalled()) {
            response.errorCode = -5;
            response.errorMsg = "抖音未安装";
        } else if (request.mediaType != Share.IMAGE && request.mediaType != Share.VIDEO) {
            response.errorCode = -1;
            response.errorMsg = "mediaType " + request.mediaType;
        } else if (request.mediaPaths == null || request.mediaPaths.isEmpty()) {
            response.errorCode = -3;
            response.errorMsg = "no media";
        } else {
            for (String path : request.mediaPaths) {
                if (path == null || !new File(path).isFile()) {
                    response.errorCode = -3;
                    response.errorMsg = "file not found: " + path;
                    break;
                }
            }
        }
        Bundle extras = new Bundle();
        response.toBundle(extras);
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(activity.getPackageName(), request.callerLocalEntry));
        intent.putExtras(extras);
        // Starts the entry activity even after a failed check, before share returns; with the real
        // SDK, Douyin itself sends the response back after handling the share.
        activity.startActivity(intent);
        return response.errorCode == 0;
    }

    /**
     * Delivers a share response found in the intent to the handler; other intents go to onErrorIntent.
     */
    public boolean handleIntent(Intent intent, IApiEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        // Only type 4 reaches the handler; the real handleIntent also delivers other responses,
        // such as authorization.
        if (extras == null || extras.getInt(BaseResp.KEY_TYPE) != 4) {
            handler.onErrorIntent(intent);
            return false;
        }
        Share.Response response = new Share.Response();
        response.fromBundle(extras);
        handler.onResp(response);
        return true;
    }
}
