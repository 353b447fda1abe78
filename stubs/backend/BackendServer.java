// Stand-in for the SDK's backend (a game platform's HTTP server, which is not rebuilt): answers every request the SDK makes from what it stores in memory.
package backend;

import com.alibaba.fastjson.*;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.carrier.onekey.OneKeyLoginClient;
import com.sun.net.httpserver.*;

import java.io.*;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.*;
import java.nio.file.Files;
import java.security.*;
import java.time.*;
import java.time.format.*;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * HTTP backend on 127.0.0.1: form-encoded POSTs answered with {"code","msg","data"} from what it keeps
 * in memory; it also serves the pages, images and update packages its answers point at.
 */
public class BackendServer {

    private static final String PHONE = "1[3-9]\\d{9}";
    /** An 8x8 blue PNG, the answer to every image path. */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAgAAAAICAIAAABLbSncAAAAEUlEQVR42mMwnnkGK2IYWhIAtNFmAS15QXgAAAAASUVORK5CYII=");
    /** Paths answered only for a known token (401 otherwise). */
    private static final Set<String> NEED_TOKEN = Set.of("/user/bind_phone", "/user/change_pwd",
            "/user/auth_name", "/user/red_white", "/user/bind_account", "/user/bind_wx", "/pay/balance", "/pay/order");

    private final HttpServer server;
    /** Key the WeChat and Alipay order signatures are made with; new per server. */
    private final String payKey = randomString(32);
    private final JSONObject config;

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<String, String> deviceAccounts = new HashMap<>();
    private final Map<String, String> phoneAccounts = new HashMap<>();
    private final Map<String, String> wxAccounts = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    /** Verification codes sent and not yet used, by phone. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Integer> balances = new HashMap<>();
    /** Orders by the server's ORDER_NO and by the game's order_num. */
    private final Map<String, Order> orders = new HashMap<>();
    private final List<String> events = new ArrayList<>();
    private final List<JSONObject> notices = new ArrayList<>();
    private final List<JSONObject> rankings = new ArrayList<>();
    private String latestVersion = "1.0";
    private boolean forceUpdate;
    private int accountSeq = 100000;
    private int orderSeq;

    /** One player account; pwd is the MD5 hex the SDK sends. */
    private static final class Account {
        String name;
        String pwd;
        String type;
        String mobile = "";
        String idCard = "";
        final Map<String, Long> gameRegTime = new HashMap<>();
    }

    /** One pay order: status 0 unpaid, 1 paid. */
    private static final class Order {
        int status;
    }

    /** Binds 127.0.0.1:httpPort (0 picks a free port); tcpPort goes into the config answer. */
    public BackendServer(int httpPort, int tcpPort) {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        config = defaultConfig(tcpPort);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the TCP game-data server and this server; args: [httpPort [tcpPort]], defaults 18080 18081. */
    public static void main(String[] args) throws Exception {
        GameDataServer gameData = new GameDataServer(args.length > 1 ? Integer.parseInt(args[1]) : 18081);
        gameData.start();
        BackendServer backend = new BackendServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080, gameData.getPort());
        backend.start();
        System.out.println(backend.baseUrl());
        Thread.currentThread().join();
    }

    // --- test hooks

    /** Marks an order paid, by the server's ORDER_NO or the game's order_num; false when unknown. */
    public synchronized boolean markPaid(String orderNo) {
        Order order = orders.get(orderNo);
        if (order != null) {
            order.status = 1;
        }
        return order != null;
    }

    /** The code last sent to the phone and not yet used, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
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

    /** Adds a notice (type TEXT, IMAGE, ACT or CLOSESERVER) and returns it for further changes. */
    public synchronized JSONObject addNotice(String type, String title, String content) {
        String pic = "IMAGE".equals(type) ? baseUrl() + "/img/notice_" + (notices.size() + 1) + ".png" : "";
        JSONObject notice = obj("type", type, "title", title, "content", content, "pic", pic,
                "button_text", "确定", "jump_link", "", "jump_menu", "", "freq", "EVERY_TIME");
        notices.add(notice);
        return notice;
    }

    /** Adds a ranking banner opening jumpUrl and returns it. */
    public synchronized JSONObject addRanking(String jumpUrl) {
        JSONObject ranking = obj("img_normal", baseUrl() + "/img/rank_" + (rankings.size() + 1) + ".png", "jump_url", jumpUrl);
        rankings.add(ranking);
        return ranking;
    }

    /** Sets the platform-coin balance of an account, named or by one of its tokens. */
    public synchronized void setBalance(String tokenOrAccount, int amount) {
        balances.put(tokens.getOrDefault(tokenOrAccount, tokenOrAccount), amount);
    }

    /** Makes a token unknown: requests carrying it get code 401. */
    public synchronized void expireToken(String token) {
        tokens.remove(token);
    }

    // --- HTTP

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/page/")) {
                String name = path.substring(6).replaceAll("\\W", "");
                send(exchange, 200, "text/html; charset=UTF-8", ("<html><body><h3>" + name + "</h3></body></html>").getBytes(UTF_8));
            } else if (path.startsWith("/img/")) {
                send(exchange, 200, "image/png", PNG);
            } else if (path.startsWith("/download/")) {
                serveDownload(exchange, path.substring(10));
            } else {
                Map<String, String> params = params(new String(exchange.getRequestBody().readAllBytes(), UTF_8));
                synchronized (this) {
                    JSONObject answer = answer(path, params);
                    sendJson(exchange, answer == null ? 404 : 200, answer == null ? fail(404, "not found: " + path) : answer);
                }
            }
        } catch (RuntimeException e) {
            sendJson(exchange, 500, fail(500, String.valueOf(e)));
        } finally {
            exchange.close();
        }
    }

    private JSONObject answer(String path, Map<String, String> p) {
        Account account = accounts.get(tokens.get(p.get("token")));
        if (account == null && NEED_TOKEN.contains(path)) {
            return fail(401, "登录已过期，请重新登录");
        }
        Order order = orders.get(p.get("order_no"));
        return switch (path) {
            case "/sdk/config" -> ok("success", config);
            case "/sdk/wx_config" -> ok("success", obj("weixin_appid", String.valueOf(config.getOrDefault("weixin_appid", ""))));
            case "/user/login" -> login(p);
            case "/user/send_code" -> sendCode(p.get("phone"));
            case "/user/bind_phone" -> bindPhone(account, p);
            case "/user/change_pwd" -> changePassword(account, p);
            case "/user/auth_name" -> authName(account, p.get("name").trim(), p.get("id_card").trim().toUpperCase());
            case "/user/red_white" -> redWhite(account);
            case "/user/bind_account" -> bound(p.get("type"), account, md5(p.get("app_id") + ":" + account.name), account.name);
            case "/user/bind_wx" -> bindWeixin(account, p.get("wx_code"));
            case "/sdk/check_version" -> checkVersion(p.get("version"));
            case "/sdk/notice" -> ok("success", notices);
            case "/sdk/ranking" -> ok("success", rankings);
            case "/pay/balance" -> ok("success", obj("platform_balance", balances.getOrDefault(account.name, 0),
                    "need_coin", coins(p.get("amount"))));
            case "/pay/order" -> payOrder(account, p);
            case "/pay/status" -> ok(order == null ? "订单不存在" : "success", obj("status", order == null ? 0 : order.status));
            case "/event/report" -> reportEvents(p.get("data"));
            default -> null;
        };
    }

    // --- user

    private JSONObject login(Map<String, String> p) {
        String loginType = p.get("login_type");
        boolean oneKey = "LOGIN_ONEKEY".equals(loginType);
        // a one-key login's code is the carrier's token, which names the phone
        String phone = oneKey ? carrierNumber(p.get("code")) : p.get("phone");
        String name = p.get("account");
        String pwd = p.get("pwd");
        String wxId = "wx_" + p.get("wx_code");
        if ((oneKey || loginType.startsWith("LOGIN_PHONE")) && !phone.matches(PHONE)) {
            return fail(1003, "手机号格式不正确");
        }
        if ("LOGIN_PHONE".equals(loginType) && !codes.remove(phone, p.get("code"))) {
            return fail(1002, "验证码错误");
        }
        int known = accounts.size();
        Account account = switch (loginType) {
            case "LOGIN_VISITOR" -> keyed(deviceAccounts, p.get("device_id"), null, "yk", loginType);
            case "LOGIN_USER" -> accounts.containsKey(name) ? accounts.get(name) : newAccount(name, "u", loginType, pwd);
            case "LOGIN_PHONE", "LOGIN_ONEKEY" -> keyed(phoneAccounts, phone, null, "sj", "LOGIN_PHONE");
            case "LOGIN_PHONE_PWD" -> accounts.get(phoneAccounts.get(phone));
            case "LOGIN_WEIXIN" -> keyed(wxAccounts, wxId, wxId, "wx", loginType);
            default -> throw new IllegalArgumentException("login_type " + loginType);
        };
        if (account == null || loginType.matches("LOGIN_USER|LOGIN_PHONE_PWD") && !account.pwd.equals(pwd)) {
            return fail(1001, "账号或密码错误");
        }
        if (oneKey || "LOGIN_PHONE".equals(loginType)) {
            account.mobile = phone;
        }
        boolean newUser = accounts.size() > known;
        boolean newGameUser = account.gameRegTime.putIfAbsent(p.get("app_id"), now()) == null;
        // phone and one-key logins answer type LOGIN_PHONE, WeChat ones LOGIN_WEIXIN, others the type the account was made with
        String type = oneKey ? "LOGIN_PHONE" : loginType.startsWith("LOGIN_PHONE") || "LOGIN_WEIXIN".equals(loginType)
                ? loginType.replace("_PWD", "") : account.type;
        JSONObject data = userData(account, type, newToken(account), p.get("app_id"));
        data.put("new_user", newUser ? 1 : 0);
        data.put("new_game_user", newGameUser ? 1 : 0);
        return ok(newUser ? "注册成功" : "登录成功", data);
    }

    /** The number a token of the carrier stand-in (OneKeyLoginClient) names; "" for any other token. */
    private static String carrierNumber(String token) {
        try {
            return token.startsWith(OneKeyLoginClient.TOKEN_PREFIX) ? new String(Base64.getUrlDecoder().decode(
                    token.substring(OneKeyLoginClient.TOKEN_PREFIX.length())), UTF_8) : "";
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private JSONObject sendCode(String phone) {
        if (!phone.matches(PHONE)) {
            return fail(1003, "手机号格式不正确");
        }
        codes.put(phone, String.format("%06d", new SecureRandom().nextInt(1000000)));
        return ok("验证码已发送", null);
    }

    private JSONObject bindPhone(Account account, Map<String, String> p) {
        String phone = p.get("phone");
        String owner = phoneAccounts.get(phone);
        if (!phone.matches(PHONE) || owner != null && !owner.equals(account.name)) {
            return fail(1003, "手机号不正确或已绑定其他账号");
        }
        if (!codes.remove(phone, p.get("code"))) {
            return fail(1002, "验证码错误");
        }
        phoneAccounts.remove(account.mobile);
        account.mobile = phone;
        phoneAccounts.put(phone, account.name);
        return ok("绑定成功", userData(account, account.type, p.get("token"), p.get("app_id")));
    }

    private JSONObject changePassword(Account account, Map<String, String> p) {
        if (!account.pwd.equals(p.get("old_pwd"))) {
            return fail(1001, "原密码错误");
        }
        account.pwd = p.get("new_pwd");
        tokens.remove(p.get("token"));
        return ok("密码修改成功", userData(account, account.type, newToken(account), p.get("app_id")));
    }

    private JSONObject authName(Account account, String name, String idCard) {
        if (name.isEmpty() || birthDate(idCard) == null) {
            return fail(1004, "姓名或身份证号码不正确");
        }
        account.idCard = idCard;
        return ok("实名认证成功", authInfo(account));
    }

    /** A gift for getting certified while the config offers a gift code and the account is not certified. */
    private JSONObject redWhite(Account account) {
        JSONObject nameAuth = config.getJSONObject("name_auth");
        String gift = nameAuth.getString("gift_code");
        String msg = nameAuth.getString("msg");
        boolean redPacket = gift != null && !gift.isEmpty() && account.idCard.isEmpty();
        return ok("success", obj("name_auth_repacket", redPacket ? 1 : 0,
                "name_auth_repacket_msg", !redPacket ? "" : msg == null || msg.isEmpty() ? "完成实名认证即可领取礼包" : msg));
    }

    private JSONObject bindWeixin(Account account, String wxCode) {
        String wxId = "wx_" + wxCode;
        wxAccounts.put(wxId, account.name);
        return bound("LOGIN_WEIXIN", account, md5(wxId), "微信用户" + wxCode.substring(Math.max(0, wxCode.length() - 4)));
    }

    /** The bind answer: data.weixin_info, a JSON string the SDK hands to the game. */
    private static JSONObject bound(String type, Account account, String openId, String nick) {
        String info = obj("type", type, "account", account.name, "open_id", openId, "nick_name", nick).toJSONString();
        return ok("绑定成功", obj("weixin_info", info));
    }

    // --- sdk

    private JSONObject checkVersion(String given) {
        boolean newer = compareVersions(latestVersion, given) > 0;
        return ok("success", obj("version_name", newer ? latestVersion : given,
                "update_url", newer ? baseUrl() + "/download/game_" + latestVersion + ".apk" : "",
                "update_type", newer ? (forceUpdate ? 2 : 1) : 0,
                "update_info", newer ? "新版本 v" + latestVersion : "",
                "notice_mode", 0));
    }

    /** Stores the names of the events in data (EventData JSON: {"events":[{"event":..},..]}). */
    private JSONObject reportEvents(String data) {
        JSONArray list = JSON.parseObject(data).getJSONArray("events");
        for (int i = 0; list != null && i < list.size(); i++) {
            String event = list.getJSONObject(i).getString("event");
            if (event != null) {
                events.add(event);
            }
        }
        return ok("success", null);
    }

    // --- pay

    /** Orders unpaid; PAY_PC pays at once from the balance when it covers the amount (else 1005). */
    private JSONObject payOrder(Account account, Map<String, String> p) {
        String amount = p.get("amount");
        String appId = p.get("app_id");
        Order order = new Order();
        if ("PAY_PC".equals(p.get("pay_type"))) {
            int need = coins(amount);
            int have = balances.getOrDefault(account.name, 0);
            if (have < need) {
                return fail(1005, "平台币余额不足");
            }
            balances.put(account.name, have - need);
            order.status = 1;
        }
        String orderNo = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"))
                + String.format("%06d", ++orderSeq);
        orders.put(orderNo, order);
        if (!p.get("order_num").isEmpty()) {
            orders.put(p.get("order_num"), order);
        }

        TreeMap<String, String> wx = new TreeMap<>(Map.of(
                "appid", "wx" + appId,
                "partnerid", String.format("19%08d", Math.abs(appId.hashCode() % 100000000)),
                "prepayid", "wx" + orderNo + randomString(10),
                "noncestr", randomString(32),
                "timestamp", String.valueOf(now()),
                "package", "Sign=WXPay"));
        StringJoiner signed = new StringJoiner("&", "", "&key=" + payKey);
        wx.forEach((k, v) -> signed.add(k + "=" + v));
        JSONObject data = obj("ORDER_NO", orderNo, "sign", md5(signed.toString()).toUpperCase(), "package_str", wx.remove("package"));
        data.putAll(wx);
        // the Alipay order string
        String biz = obj("out_trade_no", orderNo, "total_amount", amount, "subject", p.get("goods_name")).toJSONString();
        String ali = "app_id=" + appId + "&biz_content=" + URLEncoder.encode(biz, UTF_8) + "&method=alipay.trade.app.pay&sign_type=MD5";
        data.put("response", ali + "&sign=" + md5(ali + payKey));
        return ok(order.status == 1 ? "支付成功" : "下单成功", data);
    }

    // --- accounts and answers

    /** The account a device, phone or WeChat id maps to; a new one (random password) when none. */
    private Account keyed(Map<String, String> map, String key, String name, String prefix, String type) {
        Account account = accounts.get(map.get(key));
        if (account == null) {
            account = newAccount(name, prefix, type, md5(randomString(8)));
            map.put(key, account.name);
        }
        return account;
    }

    /** A new account; a null or taken name becomes prefix + a new number. */
    private Account newAccount(String name, String prefix, String type, String pwd) {
        while (name == null || accounts.containsKey(name)) {
            name = prefix + ++accountSeq;
        }
        Account account = new Account();
        account.name = name;
        account.type = type;
        account.pwd = pwd;
        accounts.put(name, account);
        return account;
    }

    private String newToken(Account account) {
        String token = randomString(32);
        tokens.put(token, account.name);
        return token;
    }

    private JSONObject userData(Account account, String type, String token, String appId) {
        String mobile = account.mobile;
        JSONObject data = authInfo(account);
        data.putAll(obj("account", account.name, "pwd", account.pwd, "mobile", mobile, "token", token, "type", type,
                "show_account", "LOGIN_PHONE".equals(type) && !mobile.isEmpty()
                        ? mobile.substring(0, 3) + "****" + mobile.substring(7) : account.name,
                "is_bind_mobile", mobile.isEmpty() ? 0 : 1,
                "is_cert", account.idCard.isEmpty() ? "0" : "1",
                "new_game_user_regtime", account.gameRegTime.getOrDefault(appId, now())));
        return data;
    }

    /** Real-name facts; left_play_time (s): exp_limit minutes if uncertified, workday/holiday_limit if minor, 0 if adult. */
    private JSONObject authInfo(Account account) {
        JSONObject nameAuth = config.getJSONObject("name_auth");
        LocalDate birth = birthDate(account.idCard);
        int age = birth == null ? 0 : Period.between(birth, LocalDate.now()).getYears();
        int limit = age >= 18 ? 0 : nameAuth.getIntValue(birth == null ? "exp_limit"
                : nameAuth.getIntValue("is_holiday") == 1 ? "holiday_limit" : "workday_limit");
        String msg = birth == null ? (limit > 0 ? "未实名认证，可体验游戏" + limit + "分钟" : "请先完成实名认证")
                : age >= 18 ? "" : limit > 0 ? "未成年用户今日可游戏" + limit + "分钟" : "未成年用户当前时段无法进入游戏";
        return obj("is_adult", age >= 18 ? 1 : 0, "age", age,
                "sex", birth == null ? 0 : (account.idCard.charAt(16) - '0') % 2 == 1 ? 1 : 2,
                "birth_date", birth == null ? "" : birth.toString(), "left_play_time", limit * 60, "msg", msg);
    }

    /** Birth date of a valid 18-character id card (checksum and date checked), else null. */
    private static LocalDate birthDate(String idCard) {
        if (!idCard.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idCard.charAt(i) - '0') * ((1 << (17 - i)) % 11); // weights 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, ...
        }
        if (idCard.charAt(17) != "10X98765432".charAt(sum % 11)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(idCard.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) || birth.getYear() < 1900 ? null : birth;
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    // --- config

    private JSONObject defaultConfig(int tcpPort) {
        String base = baseUrl();
        String page = base + "/page/";
        return obj("login_type1", List.of("LOGIN_VISITOR", "LOGIN_USER", "LOGIN_PHONE"),
                "login_type2", List.of("LOGIN_WEIXIN"),
                "pay_type", List.of("PAY_ALIPAY", "PAY_WEIXIN", "PAY_PC"),
                "update_type", 0,
                "domain", obj("API_BASE_URL_PHP", base, "EVENT_URL", base, "PAY_URL", base),
                "tcp", obj("host", "127.0.0.1", "port", tcpPort),
                "kefu", obj("qq", "800012345", "weixin", "aw_kefu", "phone", "400-800-1234", "contact_kefu", page + "kefu"),
                "float_ball", obj("is_float", 1, "is_show_banner", 1),
                "switch_data", obj("is_fast_login", 1, "is_bind_visitor", 0, "is_full_screen", 0),
                "name_auth", obj("name_auth_strategy", "0", "gift_code", "", "gift_img", "", "msg", "", "change_type", "0",
                        "is_holiday", 0, "workday_limit", 0, "holiday_limit", 60, "exp_limit", 60, "expire_guide", 0),
                "bind_phone", obj("is_pop", 1, "reg_after_day", 0),
                "adv", obj("is_show", false, "package_name", "", "img_normal", base + "/img/splash.png",
                        "img_full", base + "/img/splash_full.png", "jump_url", page + "activity"),
                "channel_ad", obj(),
                "is_role_report", 1,
                "is_client_ad_report", 0,
                "link", List.of(link("agreement"), link("privacy")),
                "menu", page + "user_center",
                "kefu_menu", page + "kefu",
                "name_auth_menu", page + "name_auth",
                "pc_charge_menu", page + "pc_charge",
                "h5_menu", List.of(link("user_center"), link("kefu"), link("name_auth"), link("pc_charge")));
    }

    /** A link or menu entry: its key and the page of that name. */
    private JSONObject link(String key) {
        return obj("key", key, "url", baseUrl() + "/page/" + key);
    }

    // --- downloads

    /**
     * The update package game_VERSION.apk, a real APK of that version; honours "Range: bytes=N-".
     * Other names are not found.
     */
    private static void serveDownload(HttpExchange exchange, String file) throws IOException {
        if (!file.matches("game_[\\w.]+\\.apk")) {
            send(exchange, 404, "text/plain", file.getBytes(UTF_8));
            return;
        }
        byte[] body = apk(file.substring(5, file.length() - 4));
        String range = exchange.getRequestHeaders().getFirst("Range");
        int start = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
        start = start < body.length ? start : 0;
        if (start > 0) {
            exchange.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + (body.length - 1) + "/" + body.length);
        }
        send(exchange, start > 0 ? 206 : 200, "application/vnd.android.package-archive", Arrays.copyOfRange(body, start, body.length));
    }

    /** An APK of the example game at this version name, packaged from its manifest by Debian's aapt. */
    private static byte[] apk(String versionName) throws IOException {
        File apk = File.createTempFile("update_", ".apk");
        try {
            Process aapt = new ProcessBuilder("aapt", "package", "-f", "-M", "example/AndroidManifest.xml",
                    "-I", "/usr/share/android-framework-res/framework-res.apk", "--replace-version",
                    "--version-name", versionName, "-F", apk.getPath()).redirectErrorStream(true).start();
            String output = new String(aapt.getInputStream().readAllBytes(), UTF_8);
            if (aapt.waitFor() != 0) {
                throw new IllegalStateException("aapt: " + output);
            }
            return Files.readAllBytes(apk.toPath());
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        } finally {
            apk.delete();
        }
    }

    // --- helpers

    /** The form's parameters; absent ones read as "". */
    private static Map<String, String> params(String form) {
        Map<String, String> params = new HashMap<>() {
            @Override
            public String get(Object key) {
                return getOrDefault(key, "");
            }
        };
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), UTF_8), URLDecoder.decode(pair.substring(eq + 1), UTF_8));
            }
        }
        return params;
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void sendJson(HttpExchange exchange, int status, JSONObject answer) throws IOException {
        String json = JSON.toJSONString(answer, SerializerFeature.DisableCircularReferenceDetect);
        send(exchange, status, "application/json; charset=UTF-8", json.getBytes(UTF_8));
    }

    /** A JSON object of the given key, value pairs, in order. */
    private static JSONObject obj(Object... keysAndValues) {
        JSONObject o = new JSONObject(true);
        for (int i = 0; i < keysAndValues.length; i += 2) {
            o.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return o;
    }

    /** A success answer; null data is left out. */
    private static JSONObject ok(String msg, Object data) {
        return obj("code", 200, "msg", msg, "data", data);
    }

    private static JSONObject fail(int code, String msg) {
        return obj("code", code, "msg", msg);
    }

    /** Platform coins needed for an amount: one coin per unit, fractions rounded up; 0 without one. */
    private static int coins(String amount) {
        return amount.isBlank() ? 0 : new BigDecimal(amount.trim()).setScale(0, RoundingMode.CEILING).intValue();
    }

    /** Compares dotted versions number by number ("1.10" > "1.9"); missing or non-numeric parts count 0. */
    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        int c = 0;
        for (int i = 0; c == 0 && i < Math.max(x.length, y.length); i++) {
            c = Long.compare(versionPart(x, i), versionPart(y, i));
        }
        return c;
    }

    private static long versionPart(String[] parts, int i) {
        return i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D.*", "")) : 0;
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** length (at most 32) random hex digits. */
    private static String randomString(int length) {
        return UUID.randomUUID().toString().replace("-", "").substring(0, length);
    }

    private static String md5(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
