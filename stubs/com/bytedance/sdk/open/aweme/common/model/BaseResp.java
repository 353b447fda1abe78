// Stand-in for the Douyin open SDK's BaseResp: a response handed back to the caller's entry activity.
package com.bytedance.sdk.open.aweme.common.model;

import android.os.Bundle;

public abstract class BaseResp {

    public static final String KEY_TYPE = "dy_resp_type";
    public static final String KEY_ERROR_CODE = "dy_resp_error_code";
    public static final String KEY_ERROR_MSG = "dy_resp_error_msg";

    /**
     * 0 success, -1 unknown, -2 cancelled, -3 send failed, -4 denied, -5 unsupported.
     */
    public int errorCode;
    public String errorMsg;

    public abstract int getType();

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERROR_CODE, errorCode);
        bundle.putString(KEY_ERROR_MSG, errorMsg);
    }

    public void fromBundle(Bundle bundle) {
        errorCode = bundle.getInt(KEY_ERROR_CODE);
        errorMsg = bundle.getString(KEY_ERROR_MSG);
    }
}
