/*
 * Offers payment in the platform's own coins. The static show posts to the main looper, so a fresh
 * instance builds the dialog on the UI thread. showPayDialog compares the static balance with the
 * static price once and keeps the result in enoughBalance. Both the label text and the pay button
 * follow that flag. startPay logs a start event and then requests a PAY_PC payment.
 */
package app.dialog;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.bean.PayResultBean;
import com.beldano.sdk.floatball.FloatBallHelper;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ResourceUtil;

import analytics.AnalyticsTracker;
import base.CustomDialog;
import base.ResultCallback;
import api.AccountSwitcher;

/**
 * des 使用pc币支付
 */
public class PcPayDialog {
    public final Activity activity;
    public CustomDialog dialog;
    /**
     * Static, so every instance shares it. It is read when the dialog is built, so it must hold
     * the current price before show is called.
     */
    public static int pcCoins;//支付所需pc币数量
    /**
     * Static and shared like pcCoins, and compared against it when the dialog is built.
     */
    public static int platformBalance;//平台币余额
    public boolean enoughBalance;//平台币余额是否足够

    public PcPayDialog() {
        this.activity = AwSDK.mActivity;
    }

    public static void show(final PayData payData) {
        MainLooper.getInstance().post(() -> new PcPayDialog().showPayDialog(payData));
    }

    public final void showPayDialog(PayData payData) {
        dismissDialog();
        // Equal amounts count as enough: a balance of 100 against a price of 100 allows paying.
        enoughBalance = platformBalance >= pcCoins;
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_pc_pay", PcPayDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "iv_close"), this::onCloseClick)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_to_recharge"), v -> FloatBallHelper.get().showWebDialog(Constants.PC_CHARGE_MENU))
                .addViewOnClick(ResourceUtil.getId(activity, "ll_pc_pay"), v -> onPayClick(payData, v))
                .build();
        dialog.show();
        // The back key is consumed; only the close icon dismisses the dialog.
        dialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        TextView tvPlatformBalance = dialog.findViewById(ResourceUtil.getId(activity, "tv_platform_balance"));
        TextView tvPcPay = dialog.findViewById(ResourceUtil.getId(activity, "tv_pc_pay"));
        tvPlatformBalance.setText(platformBalance + "");
        if (enoughBalance) {
            // The label puts the coin count between two string resources. A price of 50 gives the
            // pay text, then 50, then the coin-unit text.
            tvPcPay.setText(ResourceUtil.getString("aw_pay") + pcCoins + ResourceUtil.getString("aw_pc_coin"));
        } else {
            tvPcPay.setText(ResourceUtil.getString("aw_insufficient_balance"));
        }
    }

    /**
     * @Description 开始支付
     */
    public void startPay(PayData payData) {
        // Taps within the fast-click window are dropped, so a burst of taps starts a single
        // payment.
        if (ClickUtils.isFastClick()) {//防暴点
            return;
        }
        AnalyticsTracker.onPayStart();
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = "app_pay_start";
        eventsBean.properties.put("goods_name", payData.goodsName);
        eventsBean.properties.put("goods", payData.goodsId);
        // An amount that doesn't parse is logged as 0.
        double amount = 0;
        try {
            amount = Double.parseDouble(payData.amount);
        } catch (Exception e) {
        }
        eventsBean.properties.put("amount", amount);
        eventsBean.properties.put("pay_type", "平台币");
        MMKVUtils.saveEventData(eventsBean);
        AccountSwitcher.pay("PAY_PC", payData, new ResultCallback<PayResultBean>() {
        });
    }

    private void onCloseClick(View v) {
        dismissDialog();
    }

    /**@Description PC币支付*/
    private void onPayClick(PayData payData, View v) {
        // With too little balance this tap does nothing; the recharge link is the only way
        // forward.
        if (enoughBalance) {
            startPay(payData);
        }
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
