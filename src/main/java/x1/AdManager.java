/*
 * Looks up the ad network id for a game's slot, starts the network on the first request, then
 * loads or shows that ad. One shared listener, EVENTS, takes every network callback and forwards
 * it to whatever AwSDK.awAdListener is set when the event arrives, and drops the event when none
 * is set. A failed slot lookup reports through the same loadFailed path as a failed network load.
 */
package x1;

import android.app.Activity;

import com.beldano.sdk.AwSDK;
import com.beldano.sdk.Constants;
import com.beldano.sdk.callback.AwAdListener;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.ResourceUtil;

import java.util.HashMap;

import adnetwork.AdNetwork;

/**
 * Loads and shows the ad configured for a slot (Constants.CONFIG_AD_IDS) and passes the ad
 * network's events on to AwSDK.awAdListener.
 */
public class AdManager {

    /**
     * Each callback reads AwSDK.awAdListener afresh instead of caching it, so a listener the game
     * sets or replaces after the request still gets the result.
     */
    private static final AdNetwork.Listener EVENTS = new AdNetwork.Listener() {
        @Override
        public void onInit(boolean success, String msg) {
            AwAdListener listener = AwSDK.awAdListener;
            if (listener == null) {
                return;
            }
            if (success) {
                listener.initSuccess();
            } else {
                listener.initFailed(msg);
            }
        }

        @Override
        public void onLoadSuccess(String adId) {
            AwAdListener listener = AwSDK.awAdListener;
            if (listener != null) {
                listener.loadSuccess();
            }
        }

        @Override
        public void onLoadFail(String adId, String msg) {
            loadFailed(msg);
        }

        @Override
        public void onVideoStart(String adId) {
            AwAdListener listener = AwSDK.awAdListener;
            if (listener != null) {
                listener.onVideoStart();
            }
        }

        @Override
        public void onReward(String adId) {
            AwAdListener listener = AwSDK.awAdListener;
            if (listener != null) {
                listener.onRewardVerify();
            }
        }

        @Override
        public void onClose(String adId) {
            // A close is only logged, and the game's listener gets no callback for it.
            LogTool.d("广告关闭", adId);
        }

        @Override
        public void onError(String adId, String msg) {
            AwAdListener listener = AwSDK.awAdListener;
            if (listener != null) {
                listener.onVideoError(msg);
            }
        }
    };

    /**
     * @param load true loads the slot's ad, false shows the loaded one
     */
    public static void requestAd(Activity activity, String slotId, boolean load) {
        HashMap<String, String> adIds = Constants.CONFIG_AD_IDS;
        // A null map, a null slot id or a slot missing from the map all give a null adId before
        // the check.
        String adId = adIds == null || slotId == null ? null : adIds.get(slotId);
        if (Kits.Empty.check(adId)) {
            LogTool.e("未配置的广告位：" + slotId);
            // Example: with slot "boss" not configured, the game's listener gets loadFailed with
            // the aw_ad_slot_unknown text followed by "boss", and nothing reaches the network.
            loadFailed(ResourceUtil.getString("aw_ad_slot_unknown") + slotId);
            return;
        }
        // Load or show follows straight after init with the same listener, without waiting for
        // onInit.
        if (!AdNetwork.isInitialized()) {
            AdNetwork.init(activity, EVENTS);
        }
        if (load) {
            AdNetwork.load(adId, EVENTS);
        } else {
            AdNetwork.show(activity, adId, EVENTS);
        }
    }

    private static void loadFailed(String msg) {
        AwAdListener listener = AwSDK.awAdListener;
        if (listener != null) {
            listener.loadFailed(msg);
        }
    }
}
