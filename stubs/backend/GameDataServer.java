// Stand-in for the SDK backend's TCP game-data server: SocketMessageProtocol frames on 127.0.0.1, data kept in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.beldano.sdk.bean.SocketMessageProtocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import report.GameDataReporter;

/**
 * Answers the game-data frames: 201 binds the connection to the token it carries, 204 saves the
 * user's data and 205 answers it (message id 10086), 206 saves a config key/value and 207 answers
 * the value of a key (message id 10087), both per token. Every frame is recorded, decoded.
 */
public class GameDataServer {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private volatile int requestedPort;
    private volatile ServerSocket serverSocket;
    private final Set<Socket> clients = Collections.newSetFromMap(new ConcurrentHashMap<Socket, Boolean>());
    private final Map<String, String> userData = new ConcurrentHashMap<>();
    private final Map<String, Map<String, String>> configs = new ConcurrentHashMap<>();
    private final List<Frame> frames = new CopyOnWriteArrayList<>();

    /**
     * One received frame with its body decoded.
     */
    public static class Frame {
        public final int cmd;
        public final String token;
        public final String body;

        Frame(int cmd, String token, String body) {
            this.cmd = cmd;
            this.token = token;
            this.body = body;
        }
    }

    /**
     * @param port the port to listen on, 0 for any free one
     */
    public GameDataServer(int port) {
        this.requestedPort = port;
    }

    public synchronized void start() throws IOException {
        if (serverSocket != null) {
            return;
        }
        ServerSocket server = new ServerSocket(requestedPort, 50, InetAddress.getByName("127.0.0.1"));
        serverSocket = server;
        // A restart after stop() comes back on the same port, the one the config names.
        requestedPort = server.getLocalPort();
        Thread acceptor = new Thread(() -> accept(server), "game-data-server");
        acceptor.setDaemon(true);
        acceptor.start();
    }

    public int getPort() {
        ServerSocket server = serverSocket;
        return server == null ? requestedPort : server.getLocalPort();
    }

    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        close(serverSocket);
        serverSocket = null;
        for (Socket client : clients) {
            close(client);
        }
        clients.clear();
    }

    /**
     * The frames received with this cmd, in arrival order.
     */
    public List<Frame> frames(int cmd) {
        List<Frame> list = new ArrayList<>();
        for (Frame frame : frames) {
            if (frame.cmd == cmd) {
                list.add(frame);
            }
        }
        return list;
    }

    private void accept(ServerSocket server) {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                clients.add(client);
                Thread thread = new Thread(() -> serve(client), "game-data-client");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        String token = "";
        int answerHeader = 0;
        try {
            InputStream in = client.getInputStream();
            OutputStream out = client.getOutputStream();
            while (true) {
                SocketMessageProtocol frame = GameDataReporter.readFrame(in);
                String body = new String(frame.getBody(), UTF_8);
                if (frame.cmd == 201) {
                    token = body;
                }
                frames.add(new Frame(frame.cmd, token, body));
                String answer = null;
                int answerMsgId = 0;
                switch (frame.cmd) {
                    case 204:
                        userData.put(token, body);
                        break;
                    case 205:
                        answer = value(userData.get(token));
                        answerMsgId = 10086;
                        break;
                    case 206:
                        JSONObject pair = JSON.parseObject(body);
                        if (pair != null && pair.getString("key") != null) {
                            configOf(token).put(pair.getString("key"), value(pair.getString("value")));
                        }
                        break;
                    case 207:
                        answer = value(configOf(token).get(body));
                        answerMsgId = 10087;
                        break;
                    default:
                        break;
                }
                if (answer != null) {
                    answerHeader++;
                    out.write(new SocketMessageProtocol(frame.cmd, answerHeader, answerMsgId, answer.getBytes(UTF_8)).pack());
                    out.flush();
                }
            }
        } catch (IOException e) {
            // The client left or the server stopped.
        } finally {
            clients.remove(client);
            close(client);
        }
    }

    private Map<String, String> configOf(String token) {
        return configs.computeIfAbsent(token, t -> new ConcurrentHashMap<>());
    }

    private static String value(String s) {
        return s == null ? "" : s;
    }

    private static void close(java.io.Closeable closeable) {
        try {
            closeable.close();
        } catch (IOException e) {
            // Already closed.
        }
    }
}
