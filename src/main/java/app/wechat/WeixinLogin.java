/*
 * Sends WeChat OpenSDK requests: an auth request that either logs the player in or binds the
 * account, and a pay request built from a backend order. Each request goes through a newly created
 * and registered IWXAPI. login and startAuth differ only in the flag they set and the state they
 * send. WeChat answers in the wxapi entry activities, which read authForBind and the saved pay to
 * tell what the answer is for.
 */
package app.wechat;

import android.app.Activity;
import android.content.Context;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat auth (login or bind) and WeChat pay; the answers arrive in the wxapi entry activities.
 */
public class WeixinLogin {

    /**
     * True after startAuth, false after login: whether the next auth code binds the account.
     */
    public static volatile boolean authForBind;

    /**
     * The third argument of createWXAPI turns on signature checking, and registerApp has to run
     * before any sendReq.
     */
    public static IWXAPI createApi(Context context, String appId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void login() {
        sendAuth(false);
    }

    public static void startAuth() {
        sendAuth(true);
    }

    private static void sendAuth(boolean bind) {
        // Without WeChat installed nothing is sent and authForBind keeps its old value.
        if (!Kits.Package.isWXInstalled()) {
            ToastUtil.toast(ResourceUtil.getString("aw_wx_not_installed"));
            return;
        }
        // Set before sending, so the flag is already right when the answer comes back.
        authForBind = bind;
        SendAuth.Req req = new SendAuth.Req();
        // WeChat echoes state in its auth response, which gives the handler a second way to tell
        // bind from login.
        req.scope = "snsapi_userinfo";
        req.state = bind ? "bind" : "login";
        // sent only says whether the request was handed to WeChat, not whether the player agreed.
        boolean sent = createApi(AwSDK.mActivity, Constants.WX_APP_ID).sendReq(req);
        LogTool.d("微信授权", req.state, sent);
    }

    /**
     * Keeps the order as the pending one (WXPayEntryActivity queries it) and opens WeChat pay.
     */
    public static void pay(Activity activity, PayResultBean.DataBean order, PayData payData) {
        // Saved before the request goes out, so the pay is on record even if the app is killed
        // while WeChat is in front.
        MMKVUtils.savePayIndent(payData);
        PayReq req = new PayReq();
        req.appId = order.appid;
        req.partnerId = order.partnerid;
        req.prepayId = order.prepayid;
        req.nonceStr = order.noncestr;
        req.timeStamp = order.timestamp;
        req.packageValue = order.package_str;
        req.sign = order.sign;
        // The API is made with the order's appid, not Constants.WX_APP_ID, so the pay uses
        // whatever app id the backend returned.
        boolean sent = createApi(activity, order.appid).sendReq(req);
        LogTool.d("微信支付", order.ORDER_NO, sent);
    }
}
