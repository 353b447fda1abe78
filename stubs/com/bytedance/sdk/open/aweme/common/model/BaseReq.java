// Stand-in for the Douyin open SDK's BaseReq: a request sent to Douyin.
package com.bytedance.sdk.open.aweme.common.model;

public abstract class BaseReq {

    /**
     * The entry activity (class name in the caller's package) that receives the response.
     */
    public String callerLocalEntry;

    public abstract int getType();
}
