/*
 * Sends every backend call as a signed form POST. post merges the caller's params with app,
 * channel, device, token, version and time values in key order, adds an MD5 sign over them plus
 * APP_KEY, and runs the HTTP exchange on the network executor. The JSON answer must carry code 200
 * and is converted to the requested bean class. The bean or an ApiError is then delivered on the
 * main looper, where a 401 also clears the session before the callback. init must run before the
 * first request, so that the addresses and device ids used in every request are set.
 */
package api;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.Constants;
import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.DeviceUtil;
import com.beldano.sdk.util.Kits;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.MD5Util;
import com.beldano.sdk.util.MainLooper;
import com.beldano.sdk.util.ProgressDialogUtil;
import com.beldano.sdk.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.TreeMap;

import base.ResultCallback;
import d1.ApiConfig;
import exception.ApiError;
import sdk.facade.ChannelInfo;
import sdk.facade.SdkCallbackNotifier;

/**
 * Form POST requests to the backend. Each request runs on the network executor; its answer is
 * parsed into the bean class and handed to the callback on the main looper.
 */
public class HttpManager {

    /**
     * Timeouts are in milliseconds: 10 s to connect and 15 s to read the answer.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    /**
     * Takes the base address from the host's meta-data and hands the device codes to the game.
     */
    public static void init(Context ctx) {
        // The base address is filled only when none is set yet, so a value already in ApiConfig
        // wins over IS_SWITCH_IP. Pay and event addresses then default to the base address.
        if (Kits.Empty.check(ApiConfig.baseUrl) && !Kits.Empty.check(Constants.IS_SWITCH_IP)) {
            ApiConfig.baseUrl = trimSlash(Constants.IS_SWITCH_IP);
        }
        if (Kits.Empty.check(ApiConfig.payUrl)) {
            ApiConfig.payUrl = ApiConfig.baseUrl;
        }
        if (Kits.Empty.check(ApiConfig.eventUrl)) {
            ApiConfig.eventUrl = ApiConfig.baseUrl;
        }
        // The IMEI is read before the notifications, so the device codes the game receives already
        // include it.
        readImei(ctx);
        // The codes are final now (no OAID provider ships with this build, so the OAID stays as
        // the host left it); the game's DeviceCodeCallback gets them.
        SdkCallbackNotifier.notifyDeviceCode();
        SdkCallbackNotifier.notifyOAId();
    }

    /**
     * Reads the IMEI of both SIM slots into Constants.IMEI/IMEI2 when the host holds
     * READ_PHONE_STATE and the system still gives it (before Android 10).
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    private static void readImei(Context ctx) {
        // A null context or an IMEI that is already set ends the read; an existing IMEI is never
        // overwritten.
        if (ctx == null || !Kits.Empty.check(Constants.IMEI)) {
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ctx.checkSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return;
            }
            String imei;
            String imei2;
            // API 26 and later use getImei per slot, API 23 to 25 use getDeviceId per slot, and
            // older versions have a single id, with IMEI2 left as "".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = tm.getImei(0);
                imei2 = tm.getImei(1);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                imei = tm.getDeviceId(0);
                imei2 = tm.getDeviceId(1);
            } else {
                imei = tm.getDeviceId();
                imei2 = "";
            }
            // Null answers become "", so deviceId falls through to the next source instead of
            // returning null.
            Constants.IMEI = imei == null ? "" : imei;
            Constants.IMEI2 = imei2 == null ? "" : imei2;
        } catch (Exception e) {
            // Android 10 and later refuse the IMEI to ordinary apps.
            LogTool.e("imei: " + e.getMessage());
        }
    }

    /**
     * Device id sent with every request: OAID, else IMEI, else the Android id.
     */
    public static String deviceId() {
        // Example: with OAID "" and IMEI "123", device_id is "123"; when both are empty, the
        // Android id is used.
        if (!Kits.Empty.check(Constants.OAID)) {
            return Constants.OAID;
        }
        if (!Kits.Empty.check(Constants.IMEI)) {
            return Constants.IMEI;
        }
        return DeviceUtil.getAndroidId();
    }

    /**
     * Posts the params plus the common ones to url. cb may be null.
     */
    public static <T extends SendCodeResult> void post(String url, Map<String, String> params, Class<T> cls, ResultCallback<T> cb) {
        // Params and sign are built on the calling thread, so time and token are taken at call
        // time, not when the executor runs the task.
        Map<String, String> all = buildParams(params);
        AppExecutors.getInstance().networkIO().execute(() -> {
            T bean = null;
            ApiError error = null;
            try {
                // Every failure ends in the catch and becomes a generic network error with code
                // -1: connection errors, a non-200 HTTP status thrown by execute, bad JSON, or a
                // failed bean conversion.
                JSONObject json = JSON.parseObject(execute(url, all));
                if (json == null) {
                    error = new ApiError(-1, ResourceUtil.getString("aw_data_error"));
                } else if (json.getIntValue("code") != 200) {
                    error = new ApiError(json.getIntValue("code"), json.getString("msg"));
                } else {
                    bean = json.toJavaObject(cls);
                }
            } catch (Exception e) {
                LogTool.e(e);
                error = new ApiError(-1, ResourceUtil.getString("aw_net_error"));
            }
            // These are copied into effectively final locals so the main-looper lambda can capture
            // them.
            T result = bean;
            ApiError failure = error;
            MainLooper.getInstance().post(() -> deliver(result, failure, cb));
        });
    }

    /**
     * Runs on the main looper. On success the bean goes to cb; cb may be null for calls that need
     * no answer.
     */
    private static <T> void deliver(T bean, ApiError error, ResultCallback<T> cb) {
        // Any progress dialog shown closes once an answer arrives.
        ProgressDialogUtil.getInstance().dismiss();
        if (error == null) {
            if (cb != null) {
                cb.onSuccess(bean);
            }
            return;
        }
        // A backend 401 drops the login before cb runs, so cb already sees the cleared session;
        // the game is told through the refresh-token-fail callback.
        if (error.getType() == 401) {
            AccountSwitchApi.clearSession();
            SdkCallbackNotifier.notifyRefreshTokenFail();
        }
        if (cb != null) {
            cb.onError(error);
        }
    }

    /**
     * The caller's params (null values left out) plus the common ones and their sign. A param the
     * caller gives (e.g. token) wins over the common one.
     */
    private static Map<String, String> buildParams(Map<String, String> params) {
        // TreeMap keeps the keys sorted, which fixes the order of both the sign text and the form
        // body.
        Map<String, String> all = new TreeMap<>();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    all.put(entry.getKey(), entry.getValue());
                }
            }
        }
        // putIfAbsent writes "" for a null value, so every common key is always present and
        // signed.
        putIfAbsent(all, "app_id", Constants.APP_ID);
        putIfAbsent(all, "channel_id", ChannelInfo.realChannelId);
        putIfAbsent(all, "device_id", deviceId());
        putIfAbsent(all, "token", SendCodeResult.token);
        putIfAbsent(all, "sdk_ver", Constants.SDKVersionName.VERSION_NAME);
        // Unix time in seconds.
        putIfAbsent(all, "time", String.valueOf(System.currentTimeMillis() / 1000));
        // A sign given by the caller is dropped, so it is neither part of the signed text nor
        // sent.
        all.remove("sign");
        StringBuilder signText = new StringBuilder();
        for (Map.Entry<String, String> entry : all.entrySet()) {
            if (signText.length() > 0) {
                signText.append('&');
            }
            // Example: {a=1, b=2} with key K gives the text "a=1&b=2K". Values are raw, not
            // URL-encoded, and the key is appended with no separator; the MD5 of this text becomes
            // sign.
            signText.append(entry.getKey()).append('=').append(entry.getValue());
        }
        signText.append(Constants.APP_KEY == null ? "" : Constants.APP_KEY);
        all.put("sign", MD5Util.md5Encode(signText.toString()));
        return all;
    }

    private static void putIfAbsent(Map<String, String> map, String key, String value) {
        if (!map.containsKey(key)) {
            map.put(key, value == null ? "" : value);
        }
    }

    private static String execute(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            // Keys and values are URL-encoded only here; the sign was computed on the raw values.
            form.append(URLEncoder.encode(entry.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
        }
        byte[] data = form.toString().getBytes("UTF-8");
        LogTool.d("post:" + url);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // Fixed-length streaming sends the body with a known Content-Length instead of
            // buffering it inside the connection.
            connection.setFixedLengthStreamingMode(data.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data);
            }
            int status = connection.getResponseCode();
            // A non-200 HTTP status throws, and post turns that into the generic network error;
            // the body of such an answer is not read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + status + " for " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                while ((n = in.read(chunk)) != -1) {
                    buffer.write(chunk, 0, n);
                }
                String body = buffer.toString("UTF-8");
                // Tokens and passwords are masked before logging.
                LogTool.d("answer:" + url, body.replaceAll("\"(token|pwd)\":\"[^\"]*\"", "\"$1\":\"***\""));
                return body;
            }
        } finally {
            // Disconnect runs on every path, including the thrown status error.
            connection.disconnect();
        }
    }

    /**
     * The address without a trailing slash, so paths can be appended.
     */
    static String trimSlash(String url) {
        // Surrounding whitespace is trimmed first, then every trailing slash: " host/api// "
        // becomes "host/api". url must not be null.
        String result = url.trim();
        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }
        return result;
    }
}
