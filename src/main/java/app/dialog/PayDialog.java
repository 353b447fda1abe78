/*
 * Shows the payment-method picker for one order and records analytics events around it. show logs
 * a window-shown event and builds a dialog that blocks the back key. It has a close button, two
 * app-payment buttons and a coin button, and reveals a button for each type listed in
 * Constants.PAY_TYPE_LIST. The app-payment buttons go through startPay, which logs a start event.
 * When the matching app is installed, it hands the order to AccountSwitcher.pay and closes the
 * dialog once a result arrives.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.callback.PayListener;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ResourceUtil;

import java.util.List;
import java.util.Map;

import base.CustomDialog;
import base.ResultCallback;
import api.AccountSwitcher;

/**
 * 充值弹窗
 */
public class PayDialog {
    public CustomDialog payDialog;

    public void show(final PayData payData) {

        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_window_show";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        // For example, an amount of "6.00" is reported as 6.0. A null or non-numeric amount makes
        // parseDouble throw, so it is reported as 0.0.
        double amount = 0.0;
        try {
            amount = Double.parseDouble(payData.amount);
        } catch (Exception e) {
            // 金额解析失败时按 0 上报
        }
        properties.put("amount", amount);
        MMKVUtils.saveEventData(eventsBean);

        final Activity activity = AwSDK.mActivity;
        List<String> payTypeList = Constants.PAY_TYPE_LIST;

        int width = 320;

        // Closes this object's earlier dialog before the field is replaced.
        dismissDialog();
        payDialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_pay", PayDialog.class.getName())
                .setWidth(width)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), v -> onCloseClick(payData, v))
                .addViewOnClick(ResourceUtil.getId(activity, "bt_wx"), v -> onWeixinClick(payData, v))
                .addViewOnClick(ResourceUtil.getId(activity, "bt_alipay"), v -> onAlipayClick(payData, v))
                .addViewOnClick(ResourceUtil.getId(activity, "bt_awcoin"), v -> {
                    if (ClickUtils.isFastClick()) {//防爆点击
                        return;
                    }
                    // The coin path records no start event, does no installed check and does not
                    // close the dialog here.
                    AccountSwitcher.payWithCoin(payData);
                })
                .build();
        payDialog.show();

        payDialog.setOnKeyListener((dialog, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK);//屏蔽返回键

        Button bt_wx = payDialog.findViewById(ResourceUtil.getId(activity, "bt_wx"));
        Button bt_ali = payDialog.findViewById(ResourceUtil.getId(activity, "bt_alipay"));
        Button bt_awcoin = payDialog.findViewById(ResourceUtil.getId(activity, "bt_awcoin"));

        // The loop only sets buttons VISIBLE and never hides one. Unknown types are ignored, and a
        // repeated type has no further effect.
        for (String payType : payTypeList) {
            if (payType.equals("PAY_ALIPAY")) {
                bt_ali.setVisibility(View.VISIBLE);
            } else if (payType.equals("PAY_WEIXIN")) {
                bt_wx.setVisibility(View.VISIBLE);
            }
            if (payType.equals("PAY_PC")) {
                bt_awcoin.setVisibility(View.VISIBLE);
            }
        }
    }


    private void onCloseClick(PayData payData, View v) {
        MMKVUtils.saveEventData("app_pay_window_close");
        PayListener listener = AwSDK.mPayListener;
        if (listener != null) {
            // The cancel callback gets the order number before the dialog closes, and runs only
            // when a PayListener is registered.
            listener.onCancel(payData.orderNum);
        }
        dismissDialog();
    }

    private void onWeixinClick(PayData payData, View v) {
        startPay(payData, Kits.Package.isWXInstalled(), "PAY_WEIXIN");
    }

    private void onAlipayClick(PayData payData, View v) {
        startPay(payData, Kits.Package.isAliPayInstalled(), "PAY_ALIPAY");
    }

    public void startPay(PayData payData, boolean isInstalled, String payType) {
        if (ClickUtils.isFastClick()) {//防爆点击
            return;
        }

        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_start";
        Map<String, Object> properties = eventsBean.properties;
        properties.put("goods_name", payData.goodsName);
        properties.put("goods", payData.goodsId);
        double amount = 0.0;
        try {
            amount = Double.parseDouble(payData.amount);
        } catch (Exception e) {
            // 金额解析失败时按 0 上报
        }
        properties.put("amount", amount);
        // Any type other than PAY_WEIXIN is labelled as Alipay in the event.
        properties.put("pay_type", payType.equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventsBean);

        // When the app is not installed, the start event is still recorded but nothing else
        // happens and the dialog stays open.
        if (isInstalled) {
            AccountSwitcher.pay(payType, payData, new ResultCallback<PayResultBean>() {
                @Override
                public void onResult(PayResultBean responseObjects) {
                    // Any result closes the dialog; the result object is not inspected here.
                    dismissPayDialog(PayDialog.this);
                }
            });
        }
    }
    
    
    public final void dismissDialog() {
        if (payDialog != null) {
            payDialog.dismiss();
        }
    }

    /**
     * Static wrapper that the anonymous pay callback uses to close the dialog through this object.
     */
    public static void dismissPayDialog(PayDialog payDialog) {
        payDialog.dismissDialog();
    }
}
