/*
 * Receives the result of a Douyin share and reports it to the player. Both the launch intent and
 * any later intent are passed to the shared Douyin API object, which calls back into onReq, onResp
 * or onErrorIntent. Only share responses produce a toast. A successful share may also relaunch the
 * game activity. Every response closes this activity.
 */
package com.beldano.sdk.douyinapi;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.beldano.sdk.AwSDK;
import com.beldano.sdk.base.BaseActivity;
import com.beldano.sdk.util.ContextUtil;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import douyin.DouYinApiHolder;

public class AwDYEntryActivity extends BaseActivity implements IApiEventHandler {

    /**
     * Creates the shared Douyin API object on first use and keeps it for later intents, then hands
     * the intent over so the API can dispatch the matching callback on this handler.
     */
    public void handleIntent(Intent intent) {
        if (DouYinApiHolder.api == null) {
            DouYinApiHolder.api = DouYinOpenApiFactory.create(this);
        }
        DouYinApiHolder.api.handleIntent(intent, this);
    }

    /**
     * Acts only when the game activity held by AwSDK is reported destroyed. It then starts an
     * activity of the same class by explicit component in this package, so the player lands back
     * in the game.
     */
    public final void returnToGame() {
        if (ContextUtil.isDestroy(AwSDK.mActivity)) {
            String classPath = AwSDK.mActivity.getClass().getName();
            if (!classPath.isEmpty()) {
                ComponentName cn = new ComponentName(this.getPackageName(), classPath);
                Intent intent = new Intent();
                intent.setComponent(cn);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handleIntent(this.getIntent());
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent consistent with the intent just handled.
        this.setIntent(intent);
        this.handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq req) {
        // 不作处理
    }

    @Override
    public void onErrorIntent(Intent intent) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Type 4 is treated as a share response and cast to Share.Response. Other types skip the
        // toast and only finish.
        if (resp.getType() == 4) {
            Share.Response response = (Share.Response) resp;
            LogTool.d(FastJsonUtils.toJson(response));
            // The error code picks a toast string resource, and most failures append the SDK's
            // error message. Only code 0 returns to the game, and unlisted codes show nothing.
            switch (response.errorCode) {
                case 0:
                    ToastUtil.toast(ResourceUtil.getString("aw_share_success"));
                    returnToGame();
                    break;
                case -1:
                    ToastUtil.toast(ResourceUtil.getString("aw_error_unknow") + response.errorMsg);
                    break;
                case -2:
                    ToastUtil.toast(ResourceUtil.getString("aw_share_cancel"));
                    break;
                case -3:
                    ToastUtil.toast(ResourceUtil.getString("aw_send_fail") + response.errorMsg);
                    break;
                case -4:
                    ToastUtil.toast(ResourceUtil.getString("aw_auth_denied") + response.errorMsg);
                    break;
                case -5:
                    ToastUtil.toast(ResourceUtil.getString("aw_unsupport") + response.errorMsg);
                    break;
            }
        }
        // Runs for every response type and code, so this entry activity never stays open after a
        // callback.
        this.finish();
    }
}
