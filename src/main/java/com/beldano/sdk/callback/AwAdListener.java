/*
 * Callback contract through which the SDK reports ad initialization, ad loading, video playback
 * and reward results.
 */
package com.beldano.sdk.callback;

public interface AwAdListener {

    void initSuccess();

    void initFailed(String msg);

    void loadSuccess();

    void loadFailed(String msg);

    void onVideoStart();

    void onRewardVerify();

    void onVideoError(String msg);

}
