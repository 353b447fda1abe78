/*
 * Links a process launch to its activation: start queues a startup event and arms a flag, and the
 * first reportActive after it, reached from GameSession.onLoginFinished, clears the flag and sends
 * one report.
 */
package account;

import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.ActiveReportData;
import com.beldano.sdk.util.MMKVUtils;

import api.HttpManager;
import report.GameDataReporter;

/**
 * Records a launch of the game: the startup event, and one activation report per launch, sent
 * once the first login has connected the game-data socket.
 */
public class LaunchTracker {

    private static volatile boolean activePending;

    /**
     * Called once per process when the SDK attaches to the game's activity.
     */
    public static void start() {
        MMKVUtils.saveEventData(Constants.EventKey.SYS_STARTUP);
        activePending = true;
    }

    /**
     * Sends this launch's activation report, the first time it is called after {@link #start()}.
     * The device codes are known by then.
     */
    static void reportActive() {
        if (!activePending) {
            return;
        }
        // Cleared before sending, so this launch makes only one attempt whatever the report's
        // outcome.
        activePending = false;
        ActiveReportData data = new ActiveReportData();
        data.device_id = HttpManager.deviceId();
        GameDataReporter.reportActive(data);
    }
}
