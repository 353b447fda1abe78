// Stand-in for the SDK's backend (a game platform's HTTP server, which is not rebuilt): answers every request the SDK makes from what it stores in memory.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.format.ResolverStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * HTTP backend stand-in on 127.0.0.1. Every request is a form-encoded POST answered with
 * {"code":..,"msg":..,"data":..}; accounts, tokens, codes, orders, events, notices and banners live
 * in memory. It also serves the small pages, images and update packages its own answers point at.
 */
public class BackendServer {

    static final int CODE_OK = 200;
    static final int CODE_BAD_REQUEST = 400;
    static final int CODE_TOKEN_INVALID = 401;
    static final int CODE_WRONG_PASSWORD = 1001;
    static final int CODE_BAD_VERIFY_CODE = 1002;
    static final int CODE_BAD_PHONE = 1003;
    static final int CODE_BAD_ID_CARD = 1004;
    static final int CODE_LOW_BALANCE = 1005;

    private static final Pattern PHONE = Pattern.compile("1[3-9]\\d{9}");
    private static final Pattern MD5_HEX = Pattern.compile("[0-9a-fA-F]{32}");
    private static final Pattern ID_CARD = Pattern.compile("\\d{17}[\\dXx]");
    private static final Pattern PAGE_NAME = Pattern.compile("[A-Za-z0-9_]+");
    private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-");
    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    private final HttpServer server;
    private final ExecutorService executor;
    private final int port;
    private final int tcpPort;
    private final JSONObject config;
    private final SecureRandom random = new SecureRandom();
    /** Key the WeChat-style order signature is made with; new per server. */
    private final String payKey;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, String> phoneAccounts = new HashMap<>();
    private final Map<String, String> wxAccounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> sentCodes = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Map<String, String> gameOrders = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> rankings = new ArrayList<>();
    private String latestVersion = "1.0";
    private boolean forceUpdate;
    private int accountSeq = 100000;
    private int orderSeq;

    /** One player account. Passwords are kept as lower-case MD5 hex, like the SDK sends them. */
    private static final class Account {
        String name;
        String pwd;
        String type;
        String mobile = "";
        String wxId = "";
        String nick;
        String realName = "";
        String idCard = "";
        int uid;
        long regTime;
        final Map<String, Long> gameRegTime = new HashMap<>();
    }

    /** One pay order. status 0 unpaid, 1 paid. */
    private static final class Order {
        String orderNo;
        String gameOrderNo;
        String payType;
        String amount;
        String account;
        String appId;
        String channelId;
        String goodsId;
        String goodsName;
        int status;
    }

    /**
     * Binds 127.0.0.1:httpPort (0 picks a free port); {@link #start()} starts answering.
     *
     * @param tcpPort port of the TCP game-data server, put into the config answer
     */
    public BackendServer(int httpPort, int tcpPort) {
        try {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-http");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        port = server.getAddress().getPort();
        this.tcpPort = tcpPort;
        payKey = randomString(32);
        config = defaultConfig();
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return port;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port;
    }

    /** Starts the TCP game-data server and this server; args: [httpPort [tcpPort]], defaults 18080 18081. */
    public static void main(String[] args) throws Exception {
        int httpPort = args.length > 0 ? Integer.parseInt(args[0]) : 18080;
        int tcpPort = args.length > 1 ? Integer.parseInt(args[1]) : 18081;
        GameDataServer gameData = new GameDataServer(tcpPort);
        gameData.start();
        BackendServer backend = new BackendServer(httpPort, gameData.getPort());
        backend.start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            backend.stop();
            gameData.stop();
        }));
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- test hooks

    /** Marks an order paid, found by the server's ORDER_NO or the game's order_num; false when unknown. */
    public synchronized boolean markPaid(String orderNo) {
        Order order = findOrder(orderNo);
        if (order == null) {
            return false;
        }
        order.status = 1;
        return true;
    }

    /** The last verification code sent to the phone, or null. */
    public synchronized String lastCode(String phone) {
        return sentCodes.get(phone);
    }

    /** Names of the events reported so far, in arrival order. */
    public synchronized List<String> events() {
        return new ArrayList<>(events);
    }

    /** The mutable config data answered by /sdk/config. */
    public JSONObject config() {
        return config;
    }

    /** Sets the latest version; force makes the update compulsory (update_type 2). */
    public synchronized void setLatestVersion(String version, boolean force) {
        latestVersion = version;
        forceUpdate = force;
    }

    /**
     * Adds a notice (type TEXT, IMAGE, ACT or CLOSESERVER) and returns it so a test can change its
     * other fields (freq, pic, jump_link, jump_menu, button_text).
     */
    public synchronized JSONObject addNotice(String type, String title, String content) {
        JSONObject notice = new JSONObject(true);
        notice.put("type", type);
        notice.put("title", title);
        notice.put("content", content);
        notice.put("pic", "IMAGE".equals(type) ? baseUrl() + "/img/notice_" + (notices.size() + 1) + ".png" : "");
        notice.put("button_text", "确定");
        notice.put("jump_link", "");
        notice.put("jump_menu", "");
        notice.put("freq", "EVERY_TIME");
        notices.add(notice);
        return notice;
    }

    /** Adds a ranking banner opening jumpUrl; its image is served by this server. Returns it. */
    public synchronized JSONObject addRanking(String jumpUrl) {
        JSONObject ranking = new JSONObject(true);
        ranking.put("img_normal", baseUrl() + "/img/rank_" + (rankings.size() + 1) + ".png");
        ranking.put("jump_url", jumpUrl);
        rankings.add(ranking);
        return ranking;
    }

    /** Sets the platform-coin balance of the account named, or of the account a token belongs to. */
    public synchronized void setBalance(String tokenOrAccount, int amount) {
        String name = tokens.containsKey(tokenOrAccount) ? tokens.get(tokenOrAccount) : tokenOrAccount;
        balances.put(name, amount);
    }

    /** Makes a token unknown, so the next request carrying it gets code 401. */
    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/page/")) {
                servePage(exchange, path.substring("/page/".length()));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", png(path));
            } else if (path.startsWith("/download/")) {
                serveDownload(exchange, path.substring("/download/".length()));
            } else {
                Map<String, String> params = params(exchange);
                String json;
                synchronized (this) {
                    JSONObject answer = answer(path, params);
                    json = answer == null ? null : JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
                }
                if (json == null) {
                    send(exchange, 404, "application/json; charset=UTF-8",
                            JSON.toJSONString(fail(404, "not found: " + path)).getBytes(StandardCharsets.UTF_8));
                } else {
                    send(exchange, 200, "application/json; charset=UTF-8", json.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "application/json; charset=UTF-8",
                    JSON.toJSONString(fail(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        switch (path) {
            case "/sdk/config":
                return ok("success", config);
            case "/user/login":
                return login(p);
            case "/user/send_code":
                return sendCode(p);
            case "/user/bind_phone":
                return bindPhone(p);
            case "/user/change_pwd":
                return changePassword(p);
            case "/user/auth_name":
                return authName(p);
            case "/user/red_white":
                return redWhite(p);
            case "/sdk/check_version":
                return checkVersion(p);
            case "/sdk/notice":
                return ok("success", new ArrayList<>(notices));
            case "/sdk/ranking":
                return ok("success", new ArrayList<>(rankings));
            case "/pay/balance":
                return balance(p);
            case "/pay/order":
                return payOrder(p);
            case "/pay/status":
                return payStatus(p);
            case "/event/report":
                return reportEvents(p);
            case "/user/bind_account":
                return bindAccount(p);
            case "/user/bind_wx":
                return bindWeixin(p);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- user

    private JSONObject login(Map<String, String> p) {
        String loginType = p.getOrDefault("login_type", "");
        String appId = p.getOrDefault("app_id", "");
        Account account;
        boolean newUser = false;
        String newPwd = "";
        switch (loginType) {
            case "LOGIN_VISITOR": {
                String device = p.getOrDefault("device_id", "");
                account = device.isEmpty() ? null : accounts.get(deviceAccounts.get(device));
                if (account == null) {
                    newPwd = randomString(8);
                    account = createAccount("yk", loginType, md5(newPwd));
                    newUser = true;
                    if (!device.isEmpty()) {
                        deviceAccounts.put(device, account.name);
                    }
                }
                break;
            }
            case "LOGIN_USER": {
                String name = p.getOrDefault("account", "");
                String pwd = p.getOrDefault("pwd", "");
                if (name.isEmpty() || pwd.isEmpty()) {
                    return fail(CODE_WRONG_PASSWORD, "账号或密码不能为空");
                }
                account = accounts.get(name);
                if (account == null) {
                    account = newAccount(name, loginType, normalizePwd(pwd));
                    newUser = true;
                } else if (!account.pwd.equals(normalizePwd(pwd))) {
                    return fail(CODE_WRONG_PASSWORD, "账号或密码错误");
                }
                break;
            }
            case "LOGIN_PHONE": {
                String phone = p.getOrDefault("phone", "");
                if (!PHONE.matcher(phone).matches()) {
                    return fail(CODE_BAD_PHONE, "手机号格式不正确");
                }
                if (!useCode(phone, p.get("code"))) {
                    return fail(CODE_BAD_VERIFY_CODE, "验证码错误");
                }
                account = accounts.get(phoneAccounts.get(phone));
                if (account == null) {
                    newPwd = randomString(8);
                    account = createAccount("sj", loginType, md5(newPwd));
                    account.mobile = phone;
                    phoneAccounts.put(phone, account.name);
                    newUser = true;
                }
                break;
            }
            case "LOGIN_PHONE_PWD": {
                String phone = p.getOrDefault("phone", "");
                if (!PHONE.matcher(phone).matches()) {
                    return fail(CODE_BAD_PHONE, "手机号格式不正确");
                }
                account = accounts.get(phoneAccounts.get(phone));
                if (account == null) {
                    return fail(CODE_BAD_PHONE, "该手机号未注册");
                }
                if (!account.pwd.equals(normalizePwd(p.getOrDefault("pwd", "")))) {
                    return fail(CODE_WRONG_PASSWORD, "手机号或密码错误");
                }
                break;
            }
            case "LOGIN_WEIXIN": {
                String wxCode = p.getOrDefault("wx_code", "");
                if (wxCode.isEmpty()) {
                    return fail(CODE_BAD_REQUEST, "微信授权失败");
                }
                String wxId = "wx_" + wxCode;
                account = accounts.get(wxAccounts.get(wxId));
                if (account == null) {
                    newPwd = randomString(8);
                    account = accounts.containsKey(wxId) ? createAccount("wx", loginType, md5(newPwd))
                            : newAccount(wxId, loginType, md5(newPwd));
                    account.wxId = wxId;
                    account.nick = "微信用户" + wxCode.substring(Math.max(0, wxCode.length() - 4));
                    wxAccounts.put(wxId, account.name);
                    newUser = true;
                }
                break;
            }
            case "LOGIN_TOKEN": {
                account = accountOf(p);
                if (account == null) {
                    return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
                }
                break;
            }
            default:
                return fail(CODE_BAD_REQUEST, "不支持的登录方式：" + loginType);
        }
        boolean newGameUser = !account.gameRegTime.containsKey(appId);
        if (newGameUser) {
            account.gameRegTime.put(appId, now());
        }
        JSONObject data = userData(account, loginTypeOf(account, loginType), newToken(account), appId);
        data.put("new_user", newUser ? 1 : 0);
        data.put("new_user_pwd", newUser ? newPwd : "");
        data.put("new_game_user", newGameUser ? 1 : 0);
        return ok(newUser ? "注册成功" : "登录成功", data);
    }

    private JSONObject sendCode(Map<String, String> p) {
        String phone = p.getOrDefault("phone", "");
        if (!PHONE.matcher(phone).matches()) {
            return fail(CODE_BAD_PHONE, "手机号格式不正确");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        sentCodes.put(phone, code);
        return ok("验证码已发送", null);
    }

    private JSONObject bindPhone(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        String phone = p.getOrDefault("phone", "");
        if (!PHONE.matcher(phone).matches()) {
            return fail(CODE_BAD_PHONE, "手机号格式不正确");
        }
        String owner = phoneAccounts.get(phone);
        if (owner != null && !owner.equals(account.name)) {
            return fail(CODE_BAD_PHONE, "该手机号已绑定其他账号");
        }
        if (!useCode(phone, p.get("code"))) {
            return fail(CODE_BAD_VERIFY_CODE, "验证码错误");
        }
        if (!account.mobile.isEmpty()) {
            phoneAccounts.remove(account.mobile);
        }
        account.mobile = phone;
        phoneAccounts.put(phone, account.name);
        return ok("绑定成功", userData(account, account.type, p.get("token"), p.getOrDefault("app_id", "")));
    }

    private JSONObject changePassword(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        if (!account.pwd.equals(normalizePwd(p.getOrDefault("old_pwd", "")))) {
            return fail(CODE_WRONG_PASSWORD, "原密码错误");
        }
        String newPwd = p.getOrDefault("new_pwd", "");
        if (newPwd.isEmpty()) {
            return fail(CODE_BAD_REQUEST, "新密码不能为空");
        }
        account.pwd = normalizePwd(newPwd);
        tokens.remove(p.get("token"));
        return ok("密码修改成功", userData(account, account.type, newToken(account), p.getOrDefault("app_id", "")));
    }

    private JSONObject authName(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        String name = p.getOrDefault("name", "").trim();
        String idCard = p.getOrDefault("id_card", "").trim().toUpperCase();
        if (name.isEmpty()) {
            return fail(CODE_BAD_ID_CARD, "姓名不能为空");
        }
        if (birthDate(idCard) == null) {
            return fail(CODE_BAD_ID_CARD, "身份证号码不正确");
        }
        account.realName = name;
        account.idCard = idCard;
        return ok("实名认证成功", authInfo(account));
    }

    private JSONObject redWhite(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        JSONObject nameAuth = config.getJSONObject("name_auth");
        String gift = nameAuth == null ? "" : nonNull(nameAuth.getString("gift_code"));
        boolean redPacket = !gift.isEmpty() && account.idCard.isEmpty();
        JSONObject data = new JSONObject(true);
        data.put("name_auth_repacket", redPacket ? 1 : 0);
        String msg = nameAuth == null ? "" : nonNull(nameAuth.getString("msg"));
        data.put("name_auth_repacket_msg", redPacket ? (msg.isEmpty() ? "完成实名认证即可领取礼包" : msg) : "");
        return ok("success", data);
    }

    private JSONObject bindAccount(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        String type = p.getOrDefault("type", "");
        if (type.isEmpty()) {
            return fail(CODE_BAD_REQUEST, "缺少绑定类型");
        }
        JSONObject info = new JSONObject(true);
        info.put("type", type);
        info.put("account", account.name);
        info.put("open_id", md5(p.getOrDefault("app_id", "") + ":" + account.name));
        info.put("nick_name", account.nick);
        JSONObject data = new JSONObject();
        data.put("weixin_info", info.toJSONString());
        return ok("绑定成功", data);
    }

    private JSONObject bindWeixin(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        String wxCode = p.getOrDefault("wx_code", "");
        if (wxCode.isEmpty()) {
            return fail(CODE_BAD_REQUEST, "微信授权失败");
        }
        String wxId = "wx_" + wxCode;
        String owner = wxAccounts.get(wxId);
        if (owner != null && !owner.equals(account.name)) {
            return fail(CODE_BAD_REQUEST, "该微信已绑定其他账号");
        }
        if (!account.wxId.isEmpty()) {
            wxAccounts.remove(account.wxId);
        }
        account.wxId = wxId;
        wxAccounts.put(wxId, account.name);
        JSONObject info = new JSONObject(true);
        info.put("open_id", md5(wxId));
        info.put("account", account.name);
        info.put("nick_name", "微信用户" + wxCode.substring(Math.max(0, wxCode.length() - 4)));
        JSONObject data = new JSONObject();
        data.put("weixin_info", info.toJSONString());
        return ok("绑定成功", data);
    }

    // ---------------------------------------------------------------- sdk

    private JSONObject checkVersion(Map<String, String> p) {
        String given = p.getOrDefault("version", "");
        JSONObject data = new JSONObject(true);
        if (compareVersions(latestVersion, given) > 0) {
            data.put("version_name", latestVersion);
            data.put("update_url", baseUrl() + "/download/game_" + latestVersion + ".apk");
            data.put("update_type", forceUpdate ? 2 : 1);
            data.put("update_info", "发现新版本 v" + latestVersion + "，当前版本 v" + (given.isEmpty() ? "?" : given));
            data.put("notice_mode", 0);
        } else {
            data.put("version_name", given);
            data.put("update_url", "");
            data.put("update_type", 0);
            data.put("update_info", "");
            data.put("notice_mode", 0);
        }
        return ok("success", data);
    }

    private JSONObject reportEvents(Map<String, String> p) {
        JSONObject data;
        try {
            data = JSON.parseObject(p.get("data"));
        } catch (RuntimeException e) {
            data = null;
        }
        if (data == null) {
            return fail(CODE_BAD_REQUEST, "data格式错误");
        }
        JSONArray list = data.getJSONArray("events");
        int count = 0;
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                JSONObject event = list.getJSONObject(i);
                if (event != null && event.getString("event") != null) {
                    events.add(event.getString("event"));
                    count++;
                }
            }
        }
        return ok("已接收" + count + "条事件", null);
    }

    // ---------------------------------------------------------------- pay

    private JSONObject balance(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        BigDecimal amount = amountOf(p.get("amount"));
        JSONObject data = new JSONObject(true);
        data.put("platform_balance", balances.getOrDefault(account.name, 0));
        data.put("need_coin", amount == null ? 0 : coins(amount));
        return ok("success", data);
    }

    private JSONObject payOrder(Map<String, String> p) {
        Account account = accountOf(p);
        if (account == null) {
            return fail(CODE_TOKEN_INVALID, "登录已过期，请重新登录");
        }
        String payType = p.getOrDefault("pay_type", "");
        List<String> payTypes = stringList(config.get("pay_type"));
        if (!payTypes.contains(payType)) {
            return fail(CODE_BAD_REQUEST, "不支持的支付方式：" + payType);
        }
        BigDecimal amount = amountOf(p.get("amount"));
        if (amount == null || amount.signum() <= 0) {
            return fail(CODE_BAD_REQUEST, "金额不正确");
        }
        int status = 0;
        if ("PAY_PC".equals(payType)) {
            int need = coins(amount);
            int have = balances.getOrDefault(account.name, 0);
            if (have < need) {
                return fail(CODE_LOW_BALANCE, "平台币余额不足，还差" + (need - have) + "平台币");
            }
            balances.put(account.name, have - need);
            status = 1;
        }
        Order order = new Order();
        order.orderNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%06d", ++orderSeq);
        order.gameOrderNo = p.getOrDefault("order_num", "");
        order.payType = payType;
        order.amount = p.get("amount");
        order.account = account.name;
        order.appId = p.getOrDefault("app_id", "");
        order.channelId = p.getOrDefault("channel_id", "");
        order.goodsId = p.getOrDefault("goods_id", "");
        order.goodsName = p.getOrDefault("goods_name", "");
        order.status = status;
        orders.put(order.orderNo, order);
        if (!order.gameOrderNo.isEmpty()) {
            gameOrders.put(order.gameOrderNo, order.orderNo);
        }

        JSONObject data = new JSONObject(true);
        data.put("RET", order.status);
        data.put("ORDER_NO", order.orderNo);
        data.put("AMOUNT", order.amount);
        data.put("SITE_UID", account.name);
        data.put("CHANNEL", order.channelId);
        data.put("MSG", status == 1 ? "支付成功" : "下单成功");
        data.put("UID", account.uid);
        data.put("APP_ID", order.appId);
        data.put("ITEM_ID", order.goodsId);
        data.put("ITEM_NAME", order.goodsName);

        String wxAppId = nonNull(config.getString("weixin_appid"));
        TreeMap<String, String> wx = new TreeMap<>();
        wx.put("appid", wxAppId.isEmpty() ? "wx" + order.appId : wxAppId);
        wx.put("partnerid", String.valueOf(1000000000L + Math.abs((long) order.appId.hashCode()) % 1000000000L));
        wx.put("prepayid", "wx" + order.orderNo + randomString(10));
        wx.put("noncestr", randomString(32));
        wx.put("timestamp", String.valueOf(now()));
        wx.put("package", "Sign=WXPay");
        StringBuilder signText = new StringBuilder();
        for (Map.Entry<String, String> e : wx.entrySet()) {
            signText.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        signText.append("key=").append(payKey);
        data.put("appid", wx.get("appid"));
        data.put("partnerid", wx.get("partnerid"));
        data.put("prepayid", wx.get("prepayid"));
        data.put("noncestr", wx.get("noncestr"));
        data.put("timestamp", wx.get("timestamp"));
        data.put("sign", md5(signText.toString()).toUpperCase());
        data.put("package_str", wx.get("package"));
        data.put("response", alipayOrderString(order));
        return ok(status == 1 ? "支付成功" : "下单成功", data);
    }

    private JSONObject payStatus(Map<String, String> p) {
        Order order = findOrder(p.getOrDefault("order_no", ""));
        JSONObject data = new JSONObject();
        data.put("status", order == null ? 0 : order.status);
        return ok(order == null ? "订单不存在" : "success", data);
    }

    /** An Alipay app-pay order string (sorted, URL-encoded fields, MD5-signed with the pay key). */
    private String alipayOrderString(Order order) {
        JSONObject biz = new JSONObject(true);
        biz.put("out_trade_no", order.orderNo);
        biz.put("total_amount", order.amount);
        biz.put("subject", order.goodsName);
        biz.put("product_code", "QUICK_MSECURITY_PAY");
        TreeMap<String, String> fields = new TreeMap<>();
        fields.put("app_id", order.appId);
        fields.put("biz_content", biz.toJSONString());
        fields.put("charset", "utf-8");
        fields.put("method", "alipay.trade.app.pay");
        fields.put("notify_url", baseUrl() + "/pay/notify");
        fields.put("sign_type", "MD5");
        fields.put("timestamp", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        fields.put("version", "1.0");
        StringBuilder plain = new StringBuilder();
        StringBuilder encoded = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (plain.length() > 0) {
                plain.append('&');
                encoded.append('&');
            }
            plain.append(e.getKey()).append('=').append(e.getValue());
            encoded.append(e.getKey()).append('=').append(urlEncode(e.getValue()));
        }
        return encoded + "&sign=" + md5(plain + payKey);
    }

    private Order findOrder(String orderNo) {
        Order order = orders.get(orderNo);
        if (order == null && gameOrders.containsKey(orderNo)) {
            order = orders.get(gameOrders.get(orderNo));
        }
        return order;
    }

    // ---------------------------------------------------------------- accounts and answers

    private Account createAccount(String prefix, String type, String pwd) {
        String name;
        do {
            name = prefix + (++accountSeq);
        } while (accounts.containsKey(name));
        return newAccount(name, type, pwd);
    }

    private Account newAccount(String name, String type, String pwd) {
        Account account = new Account();
        account.name = name;
        account.type = type;
        account.pwd = pwd;
        account.nick = name;
        account.uid = ++accountSeq;
        account.regTime = now();
        accounts.put(name, account);
        return account;
    }

    private Account accountOf(Map<String, String> p) {
        String token = p.get("token");
        return token == null ? null : accounts.get(tokens.get(token));
    }

    private String newToken(Account account) {
        String token = randomString(32);
        tokens.put(token, account.name);
        return token;
    }

    /** Phone logins report LOGIN_PHONE, WeChat LOGIN_WEIXIN; other logins the type the account was made with. */
    private static String loginTypeOf(Account account, String loginType) {
        if ("LOGIN_PHONE".equals(loginType) || "LOGIN_PHONE_PWD".equals(loginType)) {
            return "LOGIN_PHONE";
        }
        if ("LOGIN_WEIXIN".equals(loginType)) {
            return loginType;
        }
        return account.type;
    }

    private JSONObject userData(Account account, String type, String token, String appId) {
        JSONObject data = new JSONObject(true);
        data.put("open_id", md5(appId + ":" + account.name));
        data.put("union_id", md5(account.name));
        data.put("account", account.name);
        data.put("alias", account.nick);
        data.put("pwd", account.pwd);
        data.put("nick_name", account.nick);
        data.put("mobile", account.mobile);
        data.put("token", token);
        data.put("type", type);
        data.put("show_account", "LOGIN_PHONE".equals(type) && !account.mobile.isEmpty()
                ? account.mobile.substring(0, 3) + "****" + account.mobile.substring(7) : account.name);
        data.put("is_bind_mobile", account.mobile.isEmpty() ? 0 : 1);
        data.put("is_cert", account.idCard.isEmpty() ? "0" : "1");
        Long gameReg = account.gameRegTime.get(appId);
        data.put("new_game_user_regtime", gameReg == null ? account.regTime : gameReg);
        JSONObject auth = authInfo(account);
        data.put("is_adult", auth.get("is_adult"));
        data.put("age", auth.get("age"));
        data.put("sex", auth.get("sex"));
        data.put("birth_date", auth.get("birth_date"));
        data.put("left_play_time", auth.get("left_play_time"));
        data.put("msg", auth.get("msg"));
        return data;
    }

    /**
     * Real-name facts of an account. left_play_time is in seconds: uncertified players get the
     * config's name_auth.exp_limit minutes, certified minors workday_limit (holiday_limit when
     * name_auth.is_holiday is 1) minutes, adults 0 (no limit applies to them).
     */
    private JSONObject authInfo(Account account) {
        JSONObject nameAuth = config.getJSONObject("name_auth");
        JSONObject data = new JSONObject(true);
        if (account.idCard.isEmpty()) {
            int expLimit = intOf(nameAuth, "exp_limit");
            data.put("is_adult", 0);
            data.put("age", 0);
            data.put("sex", 0);
            data.put("birth_date", "");
            data.put("left_play_time", expLimit * 60);
            data.put("msg", expLimit > 0 ? "您尚未实名认证，可体验游戏" + expLimit + "分钟" : "请先完成实名认证");
            return data;
        }
        LocalDate birth = birthDate(account.idCard);
        int age = Period.between(birth, LocalDate.now()).getYears();
        boolean adult = age >= 18;
        data.put("is_adult", adult ? 1 : 0);
        data.put("age", age);
        data.put("sex", (account.idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2);
        data.put("birth_date", birth.format(DateTimeFormatter.ofPattern("yyyy-MM-dd")));
        if (adult) {
            data.put("left_play_time", 0);
            data.put("msg", "");
        } else {
            int limit = intOf(nameAuth, intOf(nameAuth, "is_holiday") == 1 ? "holiday_limit" : "workday_limit");
            data.put("left_play_time", limit * 60);
            data.put("msg", limit > 0 ? "您是未成年用户，今日可游戏" + limit + "分钟"
                    : "根据防沉迷规定，未成年用户当前时段无法进入游戏");
        }
        return data;
    }

    /** Birth date of a valid 18-character id card (checksum and date checked), else null. */
    private static LocalDate birthDate(String idCard) {
        if (!ID_CARD.matcher(idCard).matches()) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        if (Character.toUpperCase(idCard.charAt(17)) != ID_CHECK[sum % 11]) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14),
                    DateTimeFormatter.ofPattern("uuuuMMdd").withResolverStyle(ResolverStyle.STRICT));
            return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    private boolean useCode(String phone, String code) {
        if (code == null || code.isEmpty() || !code.equals(codes.get(phone))) {
            return false;
        }
        codes.remove(phone);
        return true;
    }

    // ---------------------------------------------------------------- config

    private JSONObject defaultConfig() {
        String base = baseUrl();
        JSONObject c = new JSONObject(true);
        c.put("brand", "awsdk");
        c.put("login_type1", new ArrayList<>(Arrays.asList("LOGIN_VISITOR", "LOGIN_USER", "LOGIN_PHONE")));
        c.put("login_type2", new ArrayList<>(Arrays.asList("LOGIN_WEIXIN")));
        c.put("pay_type", new ArrayList<>(Arrays.asList("PAY_ALIPAY", "PAY_WEIXIN", "PAY_PC")));
        c.put("update_type", 0);

        JSONObject domain = new JSONObject(true);
        domain.put("API_BASE_URL_PHP", base);
        domain.put("EVENT_URL", base);
        domain.put("PAY_URL", base);
        domain.put("API_BASE_URL_GO", base);
        domain.put("CHANNEL_REPORT", base);
        c.put("domain", domain);

        JSONObject tcp = new JSONObject(true);
        tcp.put("host", "127.0.0.1");
        tcp.put("port", tcpPort);
        c.put("tcp", tcp);

        JSONObject kefu = new JSONObject(true);
        kefu.put("qq", "800012345");
        kefu.put("weixin", "aw_kefu");
        kefu.put("phone", "400-800-1234");
        kefu.put("contact_kefu", base + "/page/kefu");
        c.put("kefu", kefu);

        JSONObject floatBall = new JSONObject(true);
        floatBall.put("is_float", 1);
        floatBall.put("float_offset", 0);
        floatBall.put("is_show_banner", 1);
        c.put("float_ball", floatBall);

        JSONObject switchData = new JSONObject(true);
        switchData.put("is_show_login", 1);
        switchData.put("is_fast_login", 1);
        switchData.put("is_bind_visitor", 0);
        switchData.put("is_play", 0);
        switchData.put("is_sleep", 0);
        switchData.put("is_full_screen", 0);
        c.put("switch_data", switchData);

        JSONObject nameAuth = new JSONObject(true);
        nameAuth.put("name_auth_strategy", "0");
        nameAuth.put("is_show_switch", 1);
        nameAuth.put("gift_code", "");
        nameAuth.put("gift_img", "");
        nameAuth.put("msg", "");
        nameAuth.put("change_type", "0");
        nameAuth.put("is_holiday", 0);
        nameAuth.put("workday_limit", 0);
        nameAuth.put("holiday_limit", 60);
        nameAuth.put("exp_limit", 60);
        nameAuth.put("expire_guide", 0);
        c.put("name_auth", nameAuth);

        JSONObject bindPhone = new JSONObject(true);
        bindPhone.put("is_pop", 1);
        bindPhone.put("reg_after_day", 0);
        c.put("bind_phone", bindPhone);

        JSONObject adv = new JSONObject(true);
        adv.put("is_show", false);
        adv.put("package_name", "");
        adv.put("img_normal", base + "/img/splash.png");
        adv.put("img_full", base + "/img/splash_full.png");
        adv.put("jump_url", base + "/page/activity");
        c.put("adv", adv);

        c.put("channel_ad", new JSONObject(true));
        c.put("is_role_report", 1);
        c.put("is_privacy_modal", 1);
        c.put("is_docking", 0);
        c.put("is_client_ad_report", 0);
        c.put("is_crash_log", 0);
        c.put("is_socket_log", 0);
        c.put("is_no_network", 0);

        JSONArray link = new JSONArray();
        link.add(linkEntry("用户协议", "agreement", base + "/page/agreement"));
        link.add(linkEntry("隐私政策", "privacy", base + "/page/privacy"));
        c.put("link", link);

        c.put("menu", base + "/page/user_center");
        c.put("kefu_menu", base + "/page/kefu");
        c.put("name_auth_menu", base + "/page/name_auth");
        c.put("pc_charge_menu", base + "/page/pc_charge");
        JSONArray h5Menu = new JSONArray();
        h5Menu.add(linkEntry("个人中心", "user_center", base + "/page/user_center"));
        h5Menu.add(linkEntry("联系客服", "kefu", base + "/page/kefu"));
        h5Menu.add(linkEntry("实名认证", "name_auth", base + "/page/name_auth"));
        h5Menu.add(linkEntry("平台币充值", "pc_charge", base + "/page/pc_charge"));
        c.put("h5_menu", h5Menu);
        return c;
    }

    private static JSONObject linkEntry(String name, String key, String url) {
        JSONObject entry = new JSONObject(true);
        entry.put("name", name);
        entry.put("key", key);
        entry.put("url", url);
        return entry;
    }

    // ---------------------------------------------------------------- pages, images, downloads

    private void servePage(HttpExchange exchange, String name) throws IOException {
        if (!PAGE_NAME.matcher(name).matches()) {
            send(exchange, 404, "text/html; charset=UTF-8", "<html><body>404</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = name;
        JSONArray links = new JSONArray();
        Object link = config.get("link");
        Object h5Menu = config.get("h5_menu");
        if (link instanceof List) {
            links.addAll((List<?>) link);
        }
        if (h5Menu instanceof List) {
            links.addAll((List<?>) h5Menu);
        }
        for (int i = 0; i < links.size(); i++) {
            JSONObject entry = links.getJSONObject(i);
            if (entry != null && name.equals(entry.getString("key")) && entry.getString("name") != null) {
                title = entry.getString("name");
            }
        }
        title = title.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
        String query = exchange.getRequestURI().getRawQuery();
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\"><title>" + title
                + "</title></head><body><h3>" + title + "</h3><p id=\"page\">" + name + "</p><p id=\"query\">"
                + (query == null ? "" : query.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                + "</p></body></html>";
        send(exchange, 200, "text/html; charset=UTF-8", html.getBytes(StandardCharsets.UTF_8));
    }

    /** A small update package (a zip) named after the requested file; honours "Range: bytes=N-". */
    private void serveDownload(HttpExchange exchange, String file) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("assets/update.txt"));
            StringBuilder text = new StringBuilder();
            for (int i = 0; i < 2000; i++) {
                text.append(file).append(' ').append(i).append(' ').append(Integer.toHexString((file + i).hashCode())).append('\n');
            }
            zip.write(text.toString().getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        byte[] body = bytes.toByteArray();
        String range = exchange.getRequestHeaders().getFirst("Range");
        Matcher m = range == null ? null : RANGE.matcher(range);
        if (m != null && m.find()) {
            int start = Integer.parseInt(m.group(1));
            if (start < body.length) {
                exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
                send(exchange, 206, "application/vnd.android.package-archive", Arrays.copyOfRange(body, start, body.length));
                return;
            }
        }
        send(exchange, 200, "application/vnd.android.package-archive", body);
    }

    /** A 64x64 single-colour PNG whose colour comes from the path. */
    private static byte[] png(String path) {
        int size = 64;
        int rgb = path.hashCode() & 0xFFFFFF;
        byte[] raw = new byte[size * (1 + size * 3)];
        for (int y = 0; y < size; y++) {
            int row = y * (1 + size * 3);
            raw[row] = 0;
            for (int x = 0; x < size; x++) {
                raw[row + 1 + x * 3] = (byte) (rgb >> 16);
                raw[row + 2 + x * 3] = (byte) (rgb >> 8);
                raw[row + 3 + x * 3] = (byte) rgb;
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw);
        deflater.finish();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'}, 0, 8);
        byte[] header = {0, 0, 0, (byte) size, 0, 0, 0, (byte) size, 8, 2, 0, 0, 0};
        pngChunk(out, "IHDR", header);
        pngChunk(out, "IDAT", idat.toByteArray());
        pngChunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void pngChunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        writeInt(out, data.length);
        out.write(typeBytes, 0, 4);
        out.write(data, 0, data.length);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        writeInt(out, (int) crc.getValue());
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    // ---------------------------------------------------------------- helpers

    private static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        byte[] body = exchange.getRequestBody().readAllBytes();
        parseForm(new String(body, StandardCharsets.UTF_8), params);
        return params;
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
    }

    private static JSONObject ok(String msg, Object data) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", CODE_OK);
        answer.put("msg", msg);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    private static JSONObject fail(int code, String msg) {
        JSONObject answer = new JSONObject(true);
        answer.put("code", code);
        answer.put("msg", msg);
        return answer;
    }

    /** Amount as a number, or null when absent or not a number. */
    private static BigDecimal amountOf(String amount) {
        if (amount == null || amount.trim().isEmpty()) {
            return null;
        }
        try {
            return new BigDecimal(amount.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** Platform coins needed for an amount: one coin per unit, fractions rounded up. */
    private static int coins(BigDecimal amount) {
        return amount.setScale(0, RoundingMode.CEILING).intValue();
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); missing or non-numeric parts count 0. */
    private static int compareVersions(String a, String b) {
        String[] x = nonNull(a).split("\\.");
        String[] y = nonNull(b).split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Long.compare(versionPart(x, i), versionPart(y, i));
            if (c != 0) {
                return c;
            }
        }
        return 0;
    }

    private static long versionPart(String[] parts, int i) {
        if (i >= parts.length) {
            return 0;
        }
        String digits = parts[i].replaceAll("\\D.*$", "");
        return digits.isEmpty() ? 0 : Long.parseLong(digits);
    }

    private static List<String> stringList(Object value) {
        List<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) {
                list.add(String.valueOf(o));
            }
        }
        return list;
    }

    private static int intOf(JSONObject o, String key) {
        if (o == null) {
            return 0;
        }
        Integer v = o.getInteger(key);
        return v == null ? 0 : v;
    }

    /** Stored form of a password: the MD5 hex the SDK sends (lower-cased), or the MD5 of a plain one. */
    private static String normalizePwd(String pwd) {
        return MD5_HEX.matcher(pwd).matches() ? pwd.toLowerCase() : md5(pwd);
    }

    private static String nonNull(String s) {
        return s == null ? "" : s;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private String randomString(int length) {
        String chars = "abcdefghijkmnpqrstuvwxyz23456789";
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(chars.charAt(random.nextInt(chars.length())));
        }
        return sb.toString();
    }

    private static String urlEncode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String md5(String s) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xFF));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
