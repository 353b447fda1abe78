// Stand-in for Alipay's payment SDK (com.alipay.sdk.app.PayTask): no wallet here, so every payment answers unpaid ("6001"); the SDK then asks its backend for the order's status.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * Answers an order string the way Alipay's PayTask does when the player leaves without paying.
 */
public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * Ignores both arguments and opens no checkout, unlike Alipay's payV2, which runs the order
     * through Alipay.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户中途取消");
        return result;
    }
}
