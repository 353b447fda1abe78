/*
 * Tests the game-data socket and the server reports against the test backend and its TCP server.
 * startSdk sets a fixed OAID and a device-code callback before the base setup, so the codes
 * reported during init land in got; restore clears them. After login the token is kept and every
 * frame is filtered by it, so frames from other connections are ignored. Commands are checked by
 * number: 201 carries the token, 100 is the heartbeat, 202 game reports, 203 ad reports and 208
 * the active report.
 */
package com.beldano.sdk;

import static org.junit.Assert.*;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.EventData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.callback.DeviceCodeCallback;
import com.beldano.sdk.util.ClickUtils;
import com.beldano.sdk.util.MMKVUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import api.AccountSwitchApi;
import api.ConfigApi;
import api.SendCodeResult;
import app.dialog.LoginDialog;
import backend.GameDataServer;

/** Game data over TCP, reports, event upload, device codes and an expired token. */
public class GameDataTest extends SdkTestBase {
    final List<String> got = new ArrayList<>();
    String token;

    @Before
    @Override
    public void startSdk() throws Exception {
        // Set before super.startSdk so init reads it; restore clears it again.
        Constants.OAID = "t8-oaid";
        sdk.setDeviceCodeCallback(new DeviceCodeCallback() {
            @Override
            public void onResultIMEI(String imei, String imei2) {
                got.add("imei " + imei + "/" + imei2);
            }

            @Override
            public void onResultOAId(String oaid) {
                got.add("oaid " + oaid);
            }
        });
        super.startSdk();
    }

    @After
    public void restore() {
        Constants.OAID = "";
        sdk.setDeviceCodeCallback(null);
        sdk.setRefreshTokenFailListener(null);
    }

    @Override
    public void login() throws Exception {
        super.login();
        token = SendCodeResult.token;
        // For these tests a login counts as done only once the socket has sent its first 201
        // frame.
        waitFor(() -> !sent(201).isEmpty());
    }

    /** Frames the TCP stand-in got with cmd on this test's connection(s). */
    List<GameDataServer.Frame> sent(int cmd) {
        // Frames are matched on the token captured at login, so sent must not be called before
        // login.
        return gameData.frames(cmd).stream().filter(f -> token.equals(f.token)).collect(Collectors.toList());
    }

    JSONObject body(int cmd, int index) {
        return JSON.parseObject(sent(cmd).get(index).body);
    }

    static GameReportData role() {
        GameReportData data = new GameReportData();
        data.type = "enterServer";
        data.serverId = "s1";
        data.roleId = "r1";
        return data;
    }

    static AdReportData ad() {
        AdReportData data = new AdReportData();
        data.adslotId = "slot1";
        data.event = "show";
        return data;
    }

    @Test
    public void gameDataComesBackAndSurvivesADrop() throws Exception {
        login();
        // The first 201 frame's body is the bare token.
        assertEquals(token, sent(201).get(0).body);
        sdk.saveUserGameData("level=7");
        sdk.getUserGameData(s -> got.add("user " + s));
        sdk.saveGameConfigData("k1", "v1");
        sdk.getGameConfigData("k1", v -> got.add("config " + v));
        waitFor(() -> got.contains("user level=7") && got.contains("config v1"));

        gameData.stop();
        // Restarting can fail while the old port is still bound, so it retries every 100 ms for up
        // to 100 tries, about ten seconds.
        for (int i = 0; ; i++) {
            try {
                gameData.start();
                break;
            } catch (java.net.BindException e) {
                assertTrue("port not freed", i < 100);
                Thread.sleep(100);
            }
        }
        // A second 201 frame shows the client reconnected and sent its token again.
        waitFor(() -> sent(201).size() == 2);
        sdk.getGameConfigData("k1", v -> got.add("again " + v));
        waitFor(() -> got.contains("again v1"));
        // Waits up to 40 s for a heartbeat, polling every 200 ms.
        long end = System.currentTimeMillis() + 40000;
        while (sent(100).isEmpty()) {
            assertTrue("no heartbeat", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    @Test
    public void reportsFollowTheConfigSwitches() throws Exception {
        String oldId = Constants.REPORT_GAME_ID;
        try {
            login();
            waitFor(() -> !sent(208).isEmpty());
            JSONObject active = body(208, 0);
            assertEquals("t8-oaid", active.getString("oaid"));
            assertEquals(Constants.IMEI, active.getString("imei"));
            assertEquals("t8-oaid", active.getString("device_id"));

            sdk.setReportGameId("g8");
            // The report below still carries g8, so a null id leaves the one set before in place.
            sdk.setReportGameId(null);
            sdk.adReport(ad());
            sdk.gameReport(role());
            waitFor(() -> sent(202).size() == 1);
            assertEquals("s1", body(202, 0).getString("serverId"));
            assertEquals("g8", body(202, 0).getString("report_game_id"));
            // With is_client_ad_report still 0, the ad report sends no 203 frame.
            assertTrue(sent(203).isEmpty());

            // With role reporting off, the game report is still sent as 202, but with serverId and
            // roleId emptied.
            backend.config().put("is_role_report", 0);
            backend.config().put("is_client_ad_report", 1);
            ConfigApi.requestConfig(false, null);
            waitFor(() -> ConfigApi.adReportEnabled);
            sdk.adReport(ad());
            sdk.gameReport(role());
            waitFor(() -> sent(202).size() == 2 && sent(203).size() == 1);
            assertEquals("", body(202, 1).getString("serverId"));
            assertEquals("", body(202, 1).getString("roleId"));
            assertEquals("slot1", body(203, 0).getString("adslotId"));
        } finally {
            // Resets the shared backend config and the report id even when an assertion fails.
            backend.config().put("is_role_report", 1);
            backend.config().put("is_client_ad_report", 0);
            Constants.REPORT_GAME_ID = oldId;
        }
    }

    @Test
    public void savedEventsReachTheBackendAndAreCleared() throws Exception {
        MMKVUtils.saveEventData("t8_key");
        EventData.EventsBean bean = new EventData.EventsBean();
        bean.event = "t8_bean";
        MMKVUtils.saveEventData(bean);
        // Gaining window focus starts the upload of the saved events, and both the key and the
        // bean form reach the backend.
        sdk.onWindowFocusChanged(true);
        waitFor(() -> backend.events().containsAll(Arrays.asList("t8_key", "t8_bean")));
        waitFor(() -> MMKVUtils.getEventDataList().isEmpty());
    }

    @Test
    public void deviceCodesAndAnExpiredTokenReachTheGame() throws Exception {
        // The device codes reached the callback during init, before any login.
        assertEquals(Arrays.asList("imei 860000000000001/" + Constants.IMEI2, "oaid t8-oaid"), got);
        login();
        sdk.setRefreshTokenFailListener(() -> got.add("expired"));
        // Once the token is expired on the backend, the next call that needs it, applyAuthName,
        // makes the refresh-token-fail listener fire, and the session and stored token are
        // cleared.
        backend.expireToken(token);
        sdk.applyAuthName(activity, "张三", "110105199001011237");
        waitFor(() -> got.contains("expired"));
        assertFalse(AccountSwitchApi.isLoggedIn);
        assertEquals("", SendCodeResult.token);
        assertEquals("", MMKVUtils.getToken());
    }
}
