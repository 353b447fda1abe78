/*
 * Asks the player whether a payment went through, then checks the order status on the server.
 * showDialog shows a two-button prompt, but only when a login token is stored. Either button leads
 * to onPayResult, which logs an analytics event, closes the prompt and runs the status query.
 * queryPendingIndent needs no dialog: it re-queries the order kept in MMKV storage and counts its
 * attempts on the stored PayData itself. Both paths clear the stored order once the server reports
 * a non-zero status, and then report success to the game.
 */
package app.dialog;

import android.app.Activity;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.IndentStatusBean;
import com.beldano.sdk.bean.PayData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;
import com.beldano.sdk.util.ToastUtil;

import base.CustomDialog;
import base.ResultCallback;
import exception.ApiError;
import api.AccountSwitcher;
import sdk.facade.SdkCallbackNotifier;

/**
 * @des 支付成功主动查询
 */
public class PayIndentQueryDialog {
    public final Activity activity;
    public CustomDialog dialog;

    public PayIndentQueryDialog() {
        this.activity = AwSDK.mActivity;
    }

    public void showDialog(final PayData payData) {
        // An open prompt is closed first so one instance never stacks two dialogs. The token check
        // then skips the prompt entirely when the session is logged out.
        dismissDialog();
        if (Kits.Empty.check(MMKVUtils.getToken())) {
            return;
        }
        dialog = new CustomDialog.DialogBuilder(activity, "aw_dialog_query_pay_indent", PayIndentQueryDialog.class.getName())
                .setWidth(320)
                .addViewOnClick(ResourceUtil.getId(activity, "tv_cancel"), v -> onCancelClick(payData, v))
                .addViewOnClick(ResourceUtil.getId(activity, "tv_confirm"), v -> onConfirmClick(payData, v))
                .build();
        dialog.show();
        // Returning true for the back key consumes it, so only the two buttons can close the
        // prompt.
        dialog.setOnKeyListener((dialog, keyCode, keyEvent) -> keyCode == KeyEvent.KEYCODE_BACK);
        // This runs on every dismissal, including the one onPayResult causes, so the finish
        // listener fires before the status query has answered.
        dialog.setOnDismissListener(dialog -> {
            if (AwSDK.mPayFinishListener != null) {
                AwSDK.mPayFinishListener.onFinish();
            }
        });
        ImageView ivLogo = dialog.findViewById(ResourceUtil.getId(activity, "iv_logo"));
        // An empty logo resource name hides the image instead of looking up a drawable that
        // doesn't exist.
        if (Kits.Empty.check(Constants.LOGO_RES)) {
            ivLogo.setVisibility(View.GONE);
        } else {
            ivLogo.setImageDrawable(ContextCompat.getDrawable(activity, ResourceUtil.getDrawableId(activity, Constants.LOGO_RES)));
        }
    }

    /**
     * @Description 查询未确定的订单
     */
    public static void queryPendingIndent() {
        // Nothing to do when no unconfirmed order was saved.
        final PayData payIndent = MMKVUtils.getPayIndent();
        if (payIndent == null) {
            return;
        }
        AccountSwitcher.queryIndentStatus(payIndent.getSdkOrderNum(), new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean result) {
                IndentStatusBean.DataBean data = result.data;
                // A missing data block or status 0 counts as not yet paid; any other status counts
                // as paid.
                if (data == null || data.status == 0) {
                    savePendingIndent(payIndent);
                } else {
                    // The stored order is cleared before notifying, so a later call can't report
                    // the same payment a second time.
                    MMKVUtils.savePayIndent(null);
                    SdkCallbackNotifier.notifyPaySuccess(payIndent.orderNum, payIndent.goodsId, payIndent.ext);
                }
            }

            @Override
            public void onError(ApiError payError) {
                // An error is handled like an unpaid answer, so it also uses up one attempt.
                savePendingIndent(payIndent);
            }

            /**未查询到订单,存储起来下次再次查询*/
            public void savePendingIndent(PayData payData) {
                if (payData == null) {//防炸
                    return;
                }
                // The counter continues from the saved value. A count of 0 is stored back as 1,
                // then as 2. The next unpaid answer finds 2 and drops the order, which allows
                // three queries in all.
                int queryNum = payData.getQueryNum();
                if (queryNum >= 2) {//最多查3次
                    MMKVUtils.savePayIndent(null);
                    return;
                }
                queryNum++;
                payData.setQueryNum(queryNum);
                MMKVUtils.savePayIndent(payData);
            }
        });
    }

    private void onCancelClick(PayData payData, View v) {
        onPayResult(payData, false);
    }

    private void onConfirmClick(PayData payData, View v) {
        onPayResult(payData, true);
    }

    /**
     * @param success true 用户确认已支付 false 用户取消
     * @Description 用户确认支付结果
     */
    public void onPayResult(PayData payData, final boolean success) {
        // The event name records which button was pressed. The event is saved before the query, so
        // it is logged even if the query fails.
        EventData.EventsBean eventsBean = new EventData.EventsBean();
        eventsBean.event = success ? "app_pay_user_ok" : "app_pay_user_cancel";
        eventsBean.properties.put("goods_name", payData.goodsName);
        eventsBean.properties.put("goods", payData.goodsId);
        // An amount that is null or doesn't parse is logged as 0 instead of aborting the handler.
        double amount = 0;
        try {
            amount = Double.parseDouble(payData.amount);
        } catch (Exception e) {
        }
        eventsBean.properties.put("amount", amount);
        // Any pay type other than PAY_WEIXIN gets the second label.
        eventsBean.properties.put("pay_type", payData.getPayType().equals("PAY_WEIXIN") ? "微信" : "支付宝");
        MMKVUtils.saveEventData(eventsBean);
        dismissDialog();
        // The progress indicator is shown only on confirm; after cancel the query runs without it.
        if (success) {
            ProgressDialogUtil.getInstance().show(activity);
        }
        AccountSwitcher.queryIndentStatus(payData.getSdkOrderNum(), new ResultCallback<IndentStatusBean>() {
            @Override
            public void onSuccess(IndentStatusBean result) {
                super.onSuccess(result);
                IndentStatusBean.DataBean data = result.data;
                // An unpaid answer reports failure only if the player said they had paid. After
                // cancel nothing is shown, and the stored order stays for queryPendingIndent.
                if (data == null || data.status == 0) {
                    if (success) {
                        ToastUtil.toast(ResourceUtil.getString("aw_pay_fail"));
                        SdkCallbackNotifier.notifyPayFail(payData.orderNum, payData.goodsId, payData.ext, ResourceUtil.getString("aw_pay_fail"));
                    }
                } else {
                    MMKVUtils.savePayIndent(null);
                    ToastUtil.toast(ResourceUtil.getString("aw_pay_success"));
                    SdkCallbackNotifier.notifyPaySuccess(payData.orderNum, payData.goodsId, payData.ext);
                }
            }

            @Override
            public void onError(ApiError payError) {
                // After cancel, errors are ignored. After confirm they go to the base callback and
                // are shown as a toast.
                if (success) {
                    super.onError(payError);
                    ToastUtil.toast(payError.getMessage());
                }
            }
        });
    }

    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
