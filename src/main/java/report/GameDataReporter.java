/*
 * Public calls only store state or queue work on one daemon executor, so connect, write,
 * disconnect and the heartbeat and reconnect tasks never overlap, and the socket fields need no
 * locks. Each connection is identified by its Socket object: stale readers and failed writes
 * compare against the current socket before tearing anything down. The token doubles as the
 * logged-in flag, and clearing it stops every reconnect path. A message sent while disconnected
 * triggers one connect attempt and is dropped if that fails.
 */
package report;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.Constants;
import com.beldano.sdk.bean.ActiveReportData;
import com.beldano.sdk.bean.AdReportData;
import com.beldano.sdk.bean.GameReportData;
import com.beldano.sdk.bean.SocketMessageEnums;
import com.beldano.sdk.bean.SocketMessageLengthProtocol;
import com.beldano.sdk.bean.SocketMessageProtocol;
import com.beldano.sdk.util.LogTool;
import com.beldano.sdk.util.SocketUtils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import sdk.facade.SdkCallbackNotifier;
import socket.SocketMessage;

/**
 * Game data over the TCP connection to the config's tcp host and port. After login the
 * connection sends 201 with the token, a heartbeat (100) every 30 s, and comes back 5 s after a
 * drop. Connecting, sending and the heartbeat run in order on one background thread; answers are
 * read on a thread of their own.
 */
public class GameDataReporter {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int HEARTBEAT_SECONDS = 30;
    private static final int RECONNECT_SECONDS = 5;
    private static final int CONNECT_TIMEOUT_MS = 10000;
    /**
     * msgIds of the answers the reader hands to the game; every other answer is only logged.
     */
    private static final int MSG_ID_USER_DATA = 10086;
    private static final int MSG_ID_GAME_CONFIG = 10087;

    /**
     * Written from caller threads and read on the executor, hence volatile.
     */
    private static volatile String host;
    private static volatile int port;
    /**
     * Non-null means logged in; connect, scheduleReconnect and setAddress all do nothing without
     * it.
     */
    private static volatile String token;

    /**
     * Numbers the messages; the number is the frame header, whose bytes 2 and 3 key the body.
     */
    private static final AtomicInteger sequence = new AtomicInteger();

    /**
     * One thread runs the tasks one at a time in submission order; as a daemon it does not keep
     * the process alive.
     */
    private static final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "aw-game-data");
        thread.setDaemon(true);
        return thread;
    });

    // Used on the executor thread only.
    private static Socket socket;
    /**
     * The current connection's periodic beat; disconnect cancels it and sets it to null.
     */
    private static ScheduledFuture<?> heartbeat;
    /**
     * Non-null while a reconnect is pending, which stops scheduleReconnect from queueing a second
     * one.
     */
    private static ScheduledFuture<?> reconnect;

    /**
     * Address from the config; a logged-in user is connected to it.
     */
    public static void setAddress(String host, int port) {
        // The same host and port cause no reconnect. Example: setAddress("a", 9000) twice connects
        // at most once, while a null host always passes through and is stored.
        if (host != null && host.equals(GameDataReporter.host) && port == GameDataReporter.port) {
            return;
        }
        GameDataReporter.host = host;
        GameDataReporter.port = port;
        // Without a logged-in user the address is only stored; the next onLogin connects to it.
        if (token != null) {
            executor.execute(GameDataReporter::connect);
        }
    }

    /**
     * Connects (again) for the user of this token and logs in with it.
     */
    public static void onLogin(String token) {
        GameDataReporter.token = token;
        // connect() first tears down any old connection, so a second login replaces the first
        // session.
        executor.execute(GameDataReporter::connect);
    }

    /**
     * Closes the connection; nothing reconnects until the next login.
     */
    public static void release() {
        // The token is cleared on the caller thread before the disconnect is queued, so a retry
        // already waiting finds no token and does nothing.
        token = null;
        executor.execute(GameDataReporter::disconnect);
    }

    public static void reportGameData(GameReportData data) {
        // Converted to a JSON object so report_game_id can be added beside the data's own fields.
        JSONObject json = (JSONObject) JSON.toJSON(data);
        json.put("report_game_id", Constants.REPORT_GAME_ID);
        send(new SocketMessageEnums.GameReportMsg(sequence.incrementAndGet(), 1, json.toJSONString()));
    }

    public static void reportAd(AdReportData data) {
        send(new SocketMessageEnums.AdReportMsg(sequence.incrementAndGet(), 1, JSON.toJSONString(data)));
    }

    public static void reportActive(ActiveReportData data) {
        send(new SocketMessageEnums.ActiveReportMsg(sequence.incrementAndGet(), JSON.toJSONString(data)));
    }

    /**
     * Saves the game's data for the user (204).
     */
    public static void saveUserGameData(String data) {
        if (data == null) {
            LogTool.w("game data is null");
            return;
        }
        send(new SocketMessageEnums.SaveUserInfoMsg(sequence.incrementAndGet(), data));
    }

    /**
     * Asks for the user's saved data (205); the answer (10086) goes to notifyGameUserData.
     */
    public static void requestGameUserData() {
        send(new SocketMessageEnums.GetUserGameMsg(sequence.incrementAndGet(), ""));
    }

    /**
     * Saves a game config value (206).
     */
    public static void reportKeyValue(String key, String value) {
        JSONObject json = new JSONObject();
        json.put("key", key);
        json.put("value", value);
        send(new SocketMessageEnums.SaveGameConfigMsg(sequence.incrementAndGet(), json.toJSONString()));
    }

    /**
     * Asks for a game config value (207); the answer (10087) goes to notifyGameConfig.
     */
    public static void requestGameConfig(String key) {
        if (key == null) {
            LogTool.w("game config key is null");
            return;
        }
        send(new SocketMessageEnums.GetGameConfigMsg(sequence.incrementAndGet(), key));
    }

    /**
     * Reads one frame: the 14-byte header (cmd, header, msgId, bodyLength, big-endian) and the
     * body, which comes back decoded.
     */
    public static SocketMessageProtocol readFrame(InputStream in) throws IOException {
        SocketMessageLengthProtocol protocol = new SocketMessageLengthProtocol();
        DataInputStream input = new DataInputStream(in);
        byte[] head = new byte[protocol.getHeaderLength()];
        // readFully blocks until the whole header arrives. It throws EOFException if the stream
        // ends first, which ends the reader loop.
        input.readFully(head);
        int length = protocol.getBodyLength(head, ByteOrder.BIG_ENDIAN);
        // A negative length would make the array allocation throw an unchecked exception that the
        // reader's IOException handler misses; as an IOException it goes through the drop handling
        // instead.
        if (length < 0) {
            throw new IOException("bad body length " + length);
        }
        byte[] body = new byte[length];
        input.readFully(body);
        // The wrapped buffer is big-endian by default: cmd is the short at offset 0, the header
        // the int at 2 and msgId the int at 6.
        ByteBuffer buffer = ByteBuffer.wrap(head);
        int header = buffer.getInt(2);
        byte[] key = SocketUtils.intToByteArray(header);
        SocketMessageProtocol message = new SocketMessageProtocol(buffer.getShort(0), header, buffer.getInt(6),
                SocketUtils.encodeBody(body, key[2], key[3]));
        message.setBodyLength(length);
        return message;
    }

    private static void send(SocketMessage message) {
        executor.execute(() -> {
            // A report sent while disconnected tries one connect first. Example: after a drop,
            // reportAd before the 5 s retry fires connects at once, and connect() cancels the
            // pending retry through disconnect().
            if (socket == null) {
                connect();
            }
            // With still no socket (not logged in, no address, or the connect failed), the message
            // is dropped, not queued.
            if (socket == null) {
                LogTool.w("game data not sent, no connection: " + message.getClass().getSimpleName());
                return;
            }
            write(message);
        });
    }

    private static void connect() {
        // Clears any previous socket, heartbeat and pending retry, so only one connection and one
        // heartbeat exist at a time.
        disconnect();
        // Copied to locals so one attempt uses a consistent host, port and token even if a caller
        // changes them meanwhile.
        String host = GameDataReporter.host;
        int port = GameDataReporter.port;
        String token = GameDataReporter.token;
        // A missing token or host, or a port of 0 or less, means no attempt and no retry.
        if (token == null || host == null || host.isEmpty() || port <= 0) {
            return;
        }
        Socket s = new Socket();
        try {
            // Can block the executor for up to 10 s, and queued sends wait behind it.
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
        } catch (IOException e) {
            LogTool.e("game data connect failed: " + e);
            close(s);
            // Each failure retries in 5 s, so while logged in an unreachable host is tried every 5
            // s.
            scheduleReconnect();
            return;
        }
        socket = s;
        // Reads block indefinitely, so they get their own thread rather than stalling the
        // executor.
        Thread reader = new Thread(() -> read(s), "aw-game-data-reader");
        reader.setDaemon(true);
        reader.start();
        // Login (201) is the first frame on every new connection, sent before any report or
        // heartbeat.
        write(new SocketMessageEnums.LoginMsg(sequence.incrementAndGet(), token));
        // A failed login write runs onDropped, which closes s and clears socket; in that case the
        // heartbeat is not started.
        if (socket != s) {
            return;
        }
        // Fixed delay on the same executor: the first beat comes 30 s after login and each later
        // one 30 s after the previous ends, never during another write.
        heartbeat = executor.scheduleWithFixedDelay(() -> {
            if (socket != null) {
                write(new SocketMessageEnums.HeartBeatMsg());
            }
        }, HEARTBEAT_SECONDS, HEARTBEAT_SECONDS, TimeUnit.SECONDS);
    }

    private static void write(SocketMessage message) {
        // Callers ensure socket is non-null; the local copy lets onDropped tell whether the
        // failing socket is still the current one.
        Socket s = socket;
        try {
            OutputStream out = s.getOutputStream();
            // message.pack() gives the message bytes, and the length protocol frames them for the
            // stream.
            out.write(new SocketMessageLengthProtocol().pack(message.pack()));
            out.flush();
        } catch (IOException e) {
            LogTool.e("game data write failed: " + e);
            // write already runs on the executor, so the drop is handled directly here.
            onDropped(s);
        }
    }

    /**
     * Reader thread: hands the answers to the game until the connection ends.
     */
    private static void read(Socket s) {
        try {
            InputStream in = s.getInputStream();
            while (true) {
                SocketMessageProtocol message = readFrame(in);
                // Bodies are read as UTF-8 text.
                String content = new String(message.getBody(), UTF_8);
                if (message.getMsgId() == MSG_ID_USER_DATA) {
                    SdkCallbackNotifier.notifyGameUserData(content);
                } else if (message.getMsgId() == MSG_ID_GAME_CONFIG) {
                    SdkCallbackNotifier.notifyGameConfig(content);
                } else {
                    LogTool.d("game data answer " + message.cmd + ": " + content);
                }
            }
        } catch (IOException e) {
            // Any read failure, including the close done by disconnect, goes to the executor;
            // onDropped ignores it once s is no longer current.
            executor.execute(() -> onDropped(s));
        }
    }

    /**
     * Runs on the executor: a drop of the current connection reconnects while logged in.
     */
    private static void onDropped(Socket s) {
        // A socket that was replaced or closed on purpose must not trigger a reconnect.
        if (s != socket) {
            return;
        }
        disconnect();
        scheduleReconnect();
    }

    private static void scheduleReconnect() {
        // Nothing reconnects after logout, and at most one retry is pending at a time.
        if (token == null || reconnect != null) {
            return;
        }
        reconnect = executor.schedule(() -> {
            // Cleared as the task starts, since it has fired; a failing connect below then
            // schedules a fresh one.
            reconnect = null;
            // If a send connected in the meantime, this retry does nothing.
            if (socket == null) {
                connect();
            }
        }, RECONNECT_SECONDS, TimeUnit.SECONDS);
    }

    private static void disconnect() {
        if (heartbeat != null) {
            // cancel(false) stops further beats without interrupting, which matters when the drop
            // was found by a heartbeat write that is still running.
            heartbeat.cancel(false);
            heartbeat = null;
        }
        if (reconnect != null) {
            reconnect.cancel(false);
            reconnect = null;
        }
        if (socket != null) {
            // Closing the socket also makes the reader's blocked read throw, which ends that
            // thread.
            close(socket);
            socket = null;
        }
    }

    /**
     * Close errors are only logged; the socket is dropped either way.
     */
    private static void close(Socket s) {
        try {
            s.close();
        } catch (IOException e) {
            LogTool.e(e);
        }
    }
}
