package com.beldano.sdk.callback;

/**
 * Told when the account has been bound to WeChat.
 */
public interface BindWeChatListener {

    /**
     * @param weixinInfo the bound WeChat account as the backend describes it
     */
    void onSuccess(String weixinInfo);
}
