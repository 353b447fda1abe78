// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): no wallet here, so a payment answers unpaid ("6001") unless a test's own call sets the next answer.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Pays an order string the way Alipay's PayTask answers it: a map with resultStatus, result and memo.
 */
public class PayTask {

    private static volatile String nextResultStatus;
    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * For a test's own call only: the status the next payV2 answers (e.g. "9000" paid).
     */
    public static void setNextResultStatus(String status) {
        nextResultStatus = status;
    }

    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        String status;
        if (activity == null || orderInfo == null || orderInfo.isEmpty()) {
            status = "4000";
        } else {
            status = nextResultStatus == null ? "6001" : nextResultStatus;
            nextResultStatus = null;
        }
        result.put("resultStatus", status);
        result.put("result", "9000".equals(status) ? orderInfo : "");
        result.put("memo", "9000".equals(status) ? "支付成功" : "4000".equals(status) ? "订单支付失败" : "用户中途取消");
        return result;
    }
}
