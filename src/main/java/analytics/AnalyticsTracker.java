/*
 * Keeps an event queue flowing to the backend: callers save events through MMKVUtils, and each
 * trigger calls upload, which sends the whole queued list as one JSON batch with the device id
 * and, when known, the channel. The uploading flag keeps one request in flight and is cleared by
 * both callbacks; a success removes exactly the sent events from the queue, a failure leaves them
 * all.
 */
package analytics;

import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MMKVUtils;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.fastjson.FastJsonUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.HttpManager;
import api.SendCodeResult;
import base.ResultCallback;
import d1.ApiConfig;
import exception.ApiError;
import sdk.facade.ChannelInfo;

/**
 * Uploads the events saved with MMKVUtils.saveEventData to the backend (POST /event/report,
 * param data = the EventData batch as JSON) when the game comes to the front, gains focus, starts
 * a pay or closes. Sent events are cleared.
 */
public class AnalyticsTracker {

    private static volatile boolean uploading;

    public static void onResume() {
        upload();
    }

    public static void onWindowFocus() {
        upload();
    }

    /**
     * Posted, so the pay-start event the caller saves next goes with this upload.
     */
    public static void onPayStart() {
        // Posting defers the upload until the caller's current main-thread work is done, including
        // the event save that follows this call.
        MainLooper.getInstance().post(AnalyticsTracker::upload);
    }

    public static void onDestroy() {
        upload();
    }

    /**
     * Sends the saved events as one batch; one upload at a time, none before the backend address
     * is known.
     */
    private static void upload() {
        // A skipped upload loses nothing; the events stay saved for the next trigger.
        if (uploading || Kits.Empty.check(ApiConfig.eventUrl)) {
            return;
        }
        List<EventData.EventsBean> events = MMKVUtils.getEventDataList();
        if (Kits.Empty.check(events)) {
            return;
        }
        // Set only once there is something to send, and reset in both callbacks.
        uploading = true;
        EventData batch = new EventData();
        batch.events = events;
        batch.device_id = HttpManager.deviceId();
        if (!Kits.Empty.check(ChannelInfo.realChannelId)) {
            batch.channel_id = ChannelInfo.realChannelId;
        }
        Map<String, String> params = new HashMap<>();
        params.put("data", FastJsonUtils.toJson(batch));
        HttpManager.post(ApiConfig.eventUrl + "/event/report", params, SendCodeResult.class,
                new ResultCallback<SendCodeResult>() {
                    @Override
                    public void onSuccess(SendCodeResult data) {
                        uploading = false;
                        // Events saved while the batch was on its way stay queued.
                        List<EventData.EventsBean> queued = MMKVUtils.getEventDataList();
                        MMKVUtils.clearEventData();
                        // Assumes new events were appended after the sent ones; e.g. 3 sent and 5
                        // now queued clears all and saves back items 3 and 4.
                        for (int i = events.size(); i < queued.size(); i++) {
                            MMKVUtils.saveEventData(queued.get(i));
                        }
                        LogTool.d("events sent:" + events.size());
                    }

                    @Override
                    public void onError(ApiError error) {
                        // Kept for the next upload; the player is not bothered with it.
                        uploading = false;
                        LogTool.e("event upload failed: " + error.getMessage());
                    }
                });
    }
}
