/*
 * Dispatches WeChat callbacks by response type. An auth code goes either to the account bind or to
 * the login call, depending on a flag WeixinLogin set before the auth request. Share results
 * become toasts, and a pay result opens the status query for the stored pending order. Every path
 * ends in finish(), so the activity never stays on screen.
 */
package com.beldano.sdk.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import api.AccountSwitcher;
import api.LoginApi;
import app.dialog.PayIndentQueryDialog;
import app.wechat.WeixinLogin;

/**
 * Receives WeChat's auth answer (login or bind), share answer and pay answer, then closes.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent() pointing at the latest relaunch, which then goes through the
        // same handler as a fresh start.
        setIntent(intent);
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        // When the WeChat API cannot handle the intent, neither onReq nor onResp will run, so the
        // activity closes itself here.
        if (!WeixinLogin.createApi(this, Constants.WX_APP_ID).handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests sent from WeChat to the app are not handled; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        LogTool.d("微信回调", resp.getType(), resp.errCode, resp.errStr);
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            boolean bind = WeixinLogin.authForBind;
            // The flag is cleared before the result is inspected, so a cancelled or failed bind
            // does not turn the next auth into a bind as well.
            WeixinLogin.authForBind = false;
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                // The cast holds because the type was checked as COMMAND_SENDAUTH; the code is
                // what the bind or login call sends on.
                String code = ((SendAuth.Resp) resp).code;
                if (bind) {
                    AccountSwitcher.bindWeChat(code);
                } else {
                    LoginApi.loginWithWeixin(code);
                }
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.toast(ResourceUtil.getString("aw_wx_auth_cancel"));
            } else {
                ToastUtil.toast(ResourceUtil.getString("aw_wx_auth_fail") + resp.errStr);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                ToastUtil.toast(ResourceUtil.getString("aw_share_success"));
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                ToastUtil.toast(ResourceUtil.getString("aw_share_cancel"));
            } else {
                ToastUtil.toast(ResourceUtil.getString("aw_send_fail") + resp.errStr);
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // The pending order goes to PayIndentQueryDialog, which asks the backend its status.
            PayData order = MMKVUtils.getPayIndent();
            // The pay errCode is never looked at, so success, cancel and failure all lead to the
            // query. With no stored order, nothing is shown.
            if (order != null) {
                new PayIndentQueryDialog().showDialog(order);
            }
        }
        // Reached for every response type, including ones not matched above.
        finish();
    }
}
