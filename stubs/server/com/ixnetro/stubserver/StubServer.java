/*
 * Serves an in-memory imitation of the platform's HTTP API and chat socket over MockWebServer.
 * Each request goes through dispatch, which parses its parameters into a Ctx, pays out due orders,
 * looks the path up in routes and wraps the handler's result in a {code, msg, data, system_time}
 * envelope; a thrown Biz becomes that code and message. A WebSocket upgrade under
 * /websocket/<token> binds a Mem to the token's user, and chat events then run through onEvent and
 * fan out with toRoom and sendTo. All state lives in the instance's maps and lists, and dispatch
 * and the socket callbacks take the instance's lock before touching it. Construction builds the
 * routes and the seed; start (and startTls, if wanted) must follow before a client connects.
 */
package com.ixnetro.stubserver;

/*
 * Stand-in for the lottery platform's servers, which cannot be had: the platform API on the
 * "official" host (passport, front, capital, account, agent, personal_center, chat_room, football),
 * the message host (room, relation, record, customer_service), the file host (/upload/image,
 * /upload/voice), the chat WebSocket (<message-ws domain><accessToken>) and the bootstrap config
 * URLs the splash screens fetch (/api.php, /api, /versionapi.php). All of them are served on one
 * local port from in-memory state. Money only comes in as the trial balance of guest accounts and
 * the seed account's balance: recharge and third-party payment orders stay unpaid.
 * Seed: accounts demo01/123456 (balance 1000) and the customer service service/123456 (room
 * moderator), chat room 1001, lotteries 1 (60 s), 2 (PK10, 120 s), 3 (QuickThree, 90 s),
 * 4 (SixMark, daily) and 100001 (football, type "j"). The session id is read from a "sessionid"
 * header, a "sessionid" cookie or a sessionid/sessionId query parameter.
 * Chat seed: the groups 1002 (type 3) and 1003 (private, type 4) beside the hall, the member
 * chat01/123456 (balance 1000); new accounts have no chat nickname until they choose one.
 */

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.HttpUrl;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

public class StubServer {

    /**
     * Adding OFF to epoch milliseconds before dividing by a period (idx, issueOf), and subtracting
     * it again when turning a period index back into a time (deadline, draw time), keeps both
     * conversions on the same shifted clock.
     */
    static final long DAY = 86400000L, OFF = 8 * 3600000L; // periods and dates follow UTC+8
    /**
     * The football game's lottery id: it has no periods, so settle hands its orders to
     * settleFootball and repeal refuses them.
     */
    static final int FOOTBALL = 100001;
    /**
     * Used both as the account name and, after seed re-keys it, as the openid of the
     * customer-service user, so byOpenid.get(SERVICE) finds it.
     */
    static final String SERVICE = "service";

    /** The version the bootstrap reports for the "vivvo" cook market; "1.0.0" keeps the lottery app. */
    public volatile String cookVersion = "1.0.0";
    /** The chat room switch /front/get_config.do reports ("open" or "close"). */
    public volatile String chatRoomStatus = "open";
    /**
     * startTls's port answers as an HTTP proxy: a client whose proxy it is reaches the bootstrap
     * hosts through a CONNECT tunnel, without their names resolving.
     */
    public volatile boolean tlsTunnel = false;
    /** The balance a newly registered account starts with (a test's own account, with money to bet). */
    public volatile double openingBalance = 0;
    /** Milliseconds the stand-in's clock runs ahead of the machine's: a test moves it on to let a period draw. */
    public volatile long clockAhead = 0;
    /**
     * The customer service /front/get_config.do reports: "ONLINE" (the chat with the service
     * account) or "THIRDPARTY" with customerServiceUrl (a web page, or an app link such as mqq://).
     */
    public volatile String customerServiceType = "ONLINE", customerServiceUrl = "";
    /** Texts the heartbeat's affiche announces, null for none: a notice (common), a warning (warn), a maintenance. */
    public volatile String notice, warning, maintenance;
    /** The link of the notify popup the heartbeat's affiche announces (its picture is an icon), null for none. */
    public volatile String notifyLink;

    final Gson gson = new GsonBuilder().create();
    /**
     * One random source for the seeded odds and goal minutes, the draws and the red-packet shares;
     * draws are cached per period, so their randomness is fixed once first asked for.
     */
    final Random rnd = new Random();
    final MockWebServer server = new MockWebServer();
    MockWebServer tls;
    final Map<String, Handler> routes = new HashMap<>();
    /**
     * Before each request the queues of recorded requests of both servers are emptied with a zero
     * timeout, so the loop returns at once on an empty queue; tls is null until startTls runs,
     * which the m != null check covers.
     */
    final Dispatcher dispatcher = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
            for (MockWebServer m : new MockWebServer[]{server, tls})
                while (m != null && m.takeRequest(0, TimeUnit.SECONDS) != null) {
                    // MockWebServer keeps every request it records; nothing reads them back
                }
            return StubServer.this.dispatch(r);
        }
    };
    /** Grants the CONNECT that opens each tunnelled connection; what comes through it goes to the dispatcher. */
    final Dispatcher tunnel = new Dispatcher() {
        @Override
        public MockResponse dispatch(RecordedRequest r) throws InterruptedException {
            // A CONNECT gets the same response peek gives, which tells MockWebServer to switch the
            // connection to TLS after replying; the requests that follow on that connection arrive
            // here as ordinary requests and go to the normal dispatcher.
            return "CONNECT".equals(r.getMethod()) ? peek() : dispatcher.dispatch(r);
        }

        @Override
        public MockResponse peek() {
            return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
        }
    };

    // state
    final Map<String, User> accounts = new LinkedHashMap<>();
    /**
     * Every user is also here under its openid (newUser adds it), which the chat routes and frames
     * address users by.
     */
    final Map<String, User> byOpenid = new HashMap<>();
    /**
     * A userId of 0 marks a session handed out but not yet logged in: user() then finds no account
     * and throws 302.
     */
    final Map<String, long[]> sessions = new HashMap<>(); // sid -> {userId, expiry}
    /**
     * Chat access token to the identity it speaks as; nothing removes entries, so a token stays
     * usable for the life of the server.
     */
    final Map<String, User> tokens = new HashMap<>();
    final Map<User, List<User>> identities = new HashMap<>(); // login account -> its chat identities, itself first
    final Map<String, User> chosen = new HashMap<>(); // sid -> the chat identity getnewaccess.do switched to
    final Map<Integer, Lot> lots = new LinkedHashMap<>();
    final Map<Integer, Play> plays = new LinkedHashMap<>();
    /**
     * Key "lotteryId:periodIndex" to the comma-separated drawn numbers, filled lazily by draw.
     */
    final Map<String, String> draws = new HashMap<>();
    /**
     * Every order in placement order; settle walks all of them on each routed request.
     */
    final List<Order> orders = new ArrayList<>();
    /**
     * Balance changes newest first (change inserts at index 0), each already in the shape the
     * account-detail routes return.
     */
    final List<Map<String, Object>> changes = new ArrayList<>();
    /**
     * Newest first, as the deposit handler inserts at index 0; entries stay at status 0 because
     * nothing here marks them paid.
     */
    final List<Map<String, Object>> recharges = new ArrayList<>();
    /**
     * Newest first, like recharges; the balance is taken when the entry is made.
     */
    final List<Map<String, Object>> withdrawals = new ArrayList<>();
    final List<Map<String, Object>> notices = new ArrayList<>();
    final Map<String, Long> announced = new HashMap<>(); // affiche kind + text -> when first announced
    final Map<String, Room> rooms = new LinkedHashMap<>();
    final Map<String, Chat> chats = new LinkedHashMap<>();
    final Map<String, Packet> packets = new HashMap<>();
    /**
     * One entry per open socket, so a user with two connections has two entries and receives each
     * frame twice.
     */
    final List<Mem> mems = new ArrayList<>();
    /**
     * Uploaded and generated files by name, served at /files/<name> with the content type kept in
     * fileTypes.
     */
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> fileTypes = new HashMap<>();
    final List<Match> matches = new ArrayList<>();
    /**
     * One counter behind user ids, order oids, prefixed ids, chat ids and frame messageIds, so ids
     * are unique across kinds but not consecutive within one.
     */
    long seq = 1000;
    /**
     * Rewritten by each dispatch, so models built in a socket callback (role, account) use the
     * address of the most recent request.
     */
    String base = ""; // the address the current request came to

    /**
     * One account or chat identity. type 3 is customer service (full authority, identity 客服), type
     * 2 is listed as a planner, and the default 0 is an ordinary member; guest marks trial
     * accounts registered with a gu+digits name.
     */
    static class User {
        int id, type, avatar, push = 1, rights; // rights: the member authority the app reads (bits 4 share, 8/16 private chat, 32 follow, 64 followed)
        boolean guest;
        /**
         * pay is the fund password, null until set; nick stays empty until the member picks a chat
         * nickname.
         */
        String account, pwd, pay, openid, nick, realName = "", phone = "", qq = "", email = "", wechat = "";
        String bank, bankAccount, payee, bankAddress;
        String invite; // the invite code the account registered with
        double balance, turnover;
        /**
         * Openids this user follows; friends() keeps those that follow back.
         */
        final Set<String> follows = new LinkedHashSet<>();
        /**
         * Openid to the remark name this user gave that member, shown as markName in role.
         */
        final Map<String, String> marks = new HashMap<>();
        /**
         * Room id to this user's push switch; a room absent here counts as 1.
         */
        final Map<String, Integer> roomPush = new HashMap<>();
        /**
         * Site messages, oldest first; the messages route reverses a copy.
         */
        final List<Map<String, Object>> messages = new ArrayList<>();
    }

    /**
     * period is in milliseconds and 0 only for the football game; a draw picks balls numbers from
     * min..max, without repeats when distinct.
     */
    static class Lot {
        int id, balls, min, max;
        long period;
        boolean distinct;
        String name, type, cls;
    }

    /**
     * at is the ball index a one-row play reads, or -1 for the sum of all balls; kind picks how
     * judge counts bets; max is the odds at rebate 0 and min the odds at the full rebate 9;
     * numbers is the "|"-separated choice list built by play().
     */
    static class Play {
        int id, groupId, at, lotteryId;
        String group, name, method, kind;
        double min, max;
        String[] rows;
        String numbers;
    }

    /**
     * n is the period index the order is for (0 for football); orders placed together share
     * orderId and are told apart by subId; unit is yuan per bet; football keeps the request of a
     * football order, whose play is null.
     */
    static class Order {
        long oid, n, betTime;
        String orderId, issue, numbers, luck = "";
        int subId, count, status = 1; // 1 pending, 2 lost, 3 won, 10 cancelled
        double unit, total, rebate, win;
        User user;
        Lot lottery;
        Play play;
        JsonObject football;
    }

    /**
     * shut holds openids that may not speak and stopped those removed from the room; records keeps
     * the kept frames for history, at most 200.
     */
    static class Room {
        String id, name, flag;
        int type = 1;
        boolean enableChat = true;
        Map<String, Object> notice;
        final Set<String> shut = new HashSet<>(), stopped = new HashSet<>();
        final List<Map<String, Object>> records = new ArrayList<>();
    }

    /**
     * unread counts, per receiving openid, the messages delivered while it had no open socket;
     * hidden holds openids that removed the chat from their list until chat() finds the pair
     * again.
     */
    static class Chat {
        String id, opener, partner, scene; // openids of the member who opened the chat and of the other member
        final List<JsonObject> msgs = new ArrayList<>();
        final Map<String, Integer> unread = new HashMap<>();
        final Set<String> hidden = new HashSet<>();
    }

    /**
     * shares are the amounts still to be taken, in yuan, in the order they will be handed out; got
     * maps each taker's openid to its amount; target is set only for a private packet and roomId
     * only for a room packet.
     */
    static class Packet {
        String rid, roomId, target, message, theme, type;
        int total, number;
        boolean expired;
        User sender;
        long time;
        final List<Double> shares = new ArrayList<>();
        final Map<String, Double> got = new LinkedHashMap<>();
    }

    static class Mem {
        User u;
        WebSocket ws;
        final Set<String> rooms = new HashSet<>();
    }

    /**
     * homeGoals and guestGoals hold the minute (1-90) of each goal; score() counts those already
     * reached.
     */
    static class Match {
        int id;
        String home, guest, league;
        long kickoff;
        double[] odds;
        int[] homeGoals, guestGoals;
    }

    /**
     * Carries a business error code; dispatch turns it into an envelope with that code and
     * onMessage into an exceptionNotify frame.
     */
    static class Biz extends RuntimeException {
        final int code;

        Biz(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    interface Handler {
        Object handle(Ctx c) throws Exception;
    }

    /** A reply sent as it is, without the envelope. */
    static class Raw {
        final Object v;

        Raw(Object v) {
            this.v = v;
        }
    }

    /**
     * One request's view: p holds the query, form, multipart or JSON-object parameters, arr a
     * JSON-array body, parts the uploaded file bytes, and token the last path segment when the
     * route matched without it.
     */
    class Ctx {
        RecordedRequest r;
        String path, token, base;
        JsonObject p = new JsonObject();
        JsonArray arr;
        Map<String, byte[]> parts = new HashMap<>();

        String stringOrEmpty(String... keys) {
            String v = string(keys);
            return v == null ? "" : v;
        }

        /**
         * Returns the value of the first key that is present and not JSON null; callers list
         * alternative parameter spellings in order of preference, and a nested object or array
         * comes back as JSON text.
         */
        String string(String... keys) {
            for (String k : keys) {
                JsonElement e = p.get(k);
                if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        /**
         * A missing, empty or unparsable value gives def, so a bad number never throws here.
         */
        double number(String k, double def) {
            String v = string(k);
            try {
                return v == null || v.isEmpty() ? def : Double.parseDouble(v);
            } catch (NumberFormatException e) {
                return def;
            }
        }

        /**
         * Truncates toward zero: "2.9" gives 2, "-1.5" gives -1.
         */
        int integer(String k, int def) {
            return (int) number(k, def);
        }

        /**
         * Looks in the header, then the parameters, then the cookie, and the first found wins; the
         * cookie name is matched without regard to case, so "SessionId=abc" gives "abc".
         */
        String sid() {
            String v = r.getHeader("sessionid");
            if (v == null) v = string("sessionid", "sessionId");
            String cookie = r.getHeader("Cookie");
            if (v == null && cookie != null)
                for (String kv : cookie.split(";\\s*"))
                    if (kv.toLowerCase().startsWith("sessionid=")) v = kv.substring(10);
            return v;
        }

        /** The logged-in user of the session; an unknown or expired session is a 300-range code. */
        User user() {
            // session() throws 301 first; a live session that never logged in holds user id 0,
            // which no account has, so it ends here with 302.
            User u = byId((int) session()[0]);
            if (u == null) throw new Biz(302, "请先登录");
            return u;
        }

        long[] session() {
            // A missing sid becomes the key "null", which no issued session uses, so it lands in
            // the 301 branch.
            long[] s = sessions.get(String.valueOf(sid()));
            if (s == null || s[1] < now()) throw new Biz(301, "登录已失效，请重新登录");
            return s;
        }

        /** The user of the chat access token in the path. */
        User tokenUser() {
            // A missing token becomes the key "null", which no issued token uses, so it gives 303.
            User u = tokens.get(String.valueOf(token));
            if (u == null) throw new Biz(303, "聊天身份已失效");
            return u;
        }
    }

    // life cycle

    public StubServer() {
        server.setDispatcher(dispatcher);
        routes();
        seed();
    }

    public StubServer start() throws Exception {
        return start(0);
    }

    /**
     * Binds to the loopback address only; port 0 lets the system choose, and port() reports the
     * result.
     */
    public StubServer start(int port) throws Exception {
        server.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    public int port() {
        return server.getPort();
    }

    /** The server's own address, e.g. http://127.0.0.1:18080/ (every domain the app needs). */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void shutdown() throws Exception {
        server.shutdown();
        if (tls != null) tls.shutdown();
    }

    /**
     * Also answers HTTPS on the given port (443 for the splash's https bootstrap URLs), with a
     * self-signed certificate for the bootstrap hosts that keytool writes to the given keystore
     * (PKCS12, password "stubpass"), which becomes this JVM's trust store.
     */
    public StubServer startTls(int port, File keystore) throws Exception {
        // keytool runs only when the keystore file is missing, so one generated certificate is
        // reused across runs; its SAN covers both bootstrap host names and 127.0.0.1.
        if (!keystore.exists()) {
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA", "-alias", "stub",
                    "-dname", "CN=api1.example", "-ext", "SAN=dns:api1.example,dns:api2.example,ip:127.0.0.1", "-validity", "3650",
                    "-storetype", "PKCS12", "-keystore", keystore.getPath(), "-storepass", "stubpass").inheritIO().start();
            if (p.waitFor() != 0) throw new IllegalStateException("keytool failed");
        }
        // The app checks server certificates against the JVM's trust store, which now holds this one.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "stubpass");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (java.io.InputStream in = new java.io.FileInputStream(keystore)) {
            ks.load(in, "stubpass".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, "stubpass".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        tls = new MockWebServer();
        // tlsTunnel is read here, so it must be set before startTls. With it, the port speaks
        // plain HTTP until a CONNECT and then upgrades (the second useHttps argument); without it,
        // it speaks TLS from the first byte.
        tls.setDispatcher(tlsTunnel ? tunnel : dispatcher);
        tls.useHttps(ssl.getSocketFactory(), tlsTunnel);
        // Limits the TLS server to HTTP/1.1, so a client cannot negotiate HTTP/2 on it.
        tls.setProtocols(Arrays.asList(okhttp3.Protocol.HTTP_1_1));
        tls.start(InetAddress.getByName("127.0.0.1"), port);
        return this;
    }

    /** Writes a hosts file that sends the host names written in the code to this machine. */
    public static File writeHostsFile(File f) throws Exception {
        // The file maps the bootstrap, platform, chat and file host names and localhost to
        // 127.0.0.1.
        String s = "127.0.0.1 api1.example api2.example official.example chat.example files.example localhost\n";
        java.nio.file.Files.write(f.toPath(), s.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    /** Arguments: [port] [https port] [keystore file]; 0 or none picks a free port. */
    public static void main(String[] args) throws Exception {
        // Without arguments the plain server takes a free port; a second argument adds the HTTPS
        // port, with target/stub-server.p12 as the keystore unless a third names another.
        StubServer s = new StubServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        if (args.length > 1) s.startTls(Integer.parseInt(args[1]), new File(args.length > 2 ? args[2] : "target/stub-server.p12"));
        System.out.println("stub server at " + s.url());
        // Joining the current thread blocks main forever, which keeps the JVM and the servers
        // running.
        Thread.currentThread().join();
    }

    long now() {
        return System.currentTimeMillis() + clockAhead;
    }

    // dispatch

    MockResponse dispatch(RecordedRequest r) {
        // Repeated slashes are collapsed: "/front//bet/betting.do" is routed as
        // "/front/bet/betting.do". base keeps the Host header's name but always the plain server's
        // port, so URLs handed out over TLS point at the plain port.
        HttpUrl url = r.getRequestUrl();
        String path = url.encodedPath().replaceAll("/{2,}", "/");
        String host = r.getHeader("Host") == null ? "127.0.0.1" : r.getHeader("Host").replaceAll(":\\d+$", "");
        synchronized (this) {
            Ctx c = new Ctx();
            c.r = r;
            c.path = path;
            c.base = base = "http://" + host + ":" + port();
            try {
                parse(c, url);
                // Sockets, files and pages are served before settle and the route lookup, so they
                // pay out nothing.
                if (path.startsWith("/websocket/")) return socket(c, path.substring(11));
                if (path.startsWith("/files/")) return file(path.substring(7));
                if (path.startsWith("/mobile/")) return page(c);
                // Paying out due orders before the handler runs means any route that reads
                // balances or orders sees the periods that have closed since the last request.
                settle();
                Handler h = routes.get(path);
                int k = path.lastIndexOf('/');
                // A path with no exact route is tried once more without its last segment, which
                // becomes the token: "/room/list/abc123" runs the /room/list handler with token
                // "abc123".
                if (h == null && k > 0) {
                    h = routes.get(path.substring(0, k));
                    c.token = path.substring(k + 1);
                }
                // Unknown paths get HTTP 404 but still an envelope body.
                if (h == null) return new MockResponse().setResponseCode(404).setBody(gson.toJson(env(404, "没有这个接口", null)));
                Object o = h.handle(c);
                // A null result is wrapped too, giving code 0 with data null; a Raw result goes
                // out as it is.
                return json(o instanceof Raw ? ((Raw) o).v : env(0, "", o));
            } catch (Biz e) {
                return json(env(e.code, e.getMessage(), null));
            } catch (Exception e) {
                // Any other failure, such as a missing JSON field or a bad number, still answers
                // HTTP 200, with code 10001 and the exception text.
                return json(env(10001, "参数错误: " + e, null));
            }
        }
    }

    void parse(Ctx c, HttpUrl url) {
        // Query parameters go in first, so a body parameter with the same name replaces them.
        for (String n : url.queryParameterNames()) c.p.addProperty(n.trim(), url.queryParameter(n));
        String type = String.valueOf(c.r.getHeader("Content-Type"));
        byte[] body = c.r.getBody().readByteArray();
        if (body.length == 0) return;
        if (type.contains("multipart")) {
            // Takes the boundary from the Content-Type, with or without quotes:
            // "multipart/form-data; boundary=xyz" gives the separator "--xyz".
            String b = "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
            // ISO-8859-1 maps each byte to one char and back, so binary file content survives the
            // split and the getBytes below unchanged.
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split(java.util.regex.Pattern.quote(b))) {
                int e = part.indexOf("\r\n\r\n");
                // The preamble and the closing "--" chunk have no blank line between headers and
                // body, so they are skipped here.
                if (e < 0) continue;
                String head = part.substring(0, e);
                String name = head.replaceAll("(?s).*?[; ]name=\"([^\"]*)\".*", "$1");
                // The last two chars dropped are the CRLF that precedes the next boundary.
                byte[] v = part.substring(e + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (head.contains("filename=")) {
                    c.parts.put(name, v);
                    // A file part's content type is kept as "<name>_type", e.g. "file_type", which
                    // the upload routes pass to store.
                    c.p.addProperty(name + "_type", head.replaceAll("(?s).*Content-Type: *([^\r\n]*).*", "$1"));
                } else c.p.addProperty(name, new String(v, StandardCharsets.UTF_8));
            }
        } else if (type.contains("form-urlencoded")) {
            for (String kv : new String(body, StandardCharsets.UTF_8).split("&")) {
                String[] a = kv.split("=", 2);
                try {
                    // A pair with broken percent-encoding is dropped without an error; a key
                    // without "=" gets an empty value.
                    c.p.addProperty(URLDecoder.decode(a[0], "UTF-8").trim(), a.length > 1 ? URLDecoder.decode(a[1], "UTF-8") : "");
                } catch (Exception ignored) {
                }
            }
        } else {
            // Any other non-empty body is read as JSON: object fields join the parameters, an
            // array goes to arr (betting and football list read it), and a bare value is ignored.
            JsonElement e = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
            if (e.isJsonObject()) for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) c.p.add(en.getKey(), en.getValue());
            else if (e.isJsonArray()) c.arr = e.getAsJsonArray();
        }
    }

    Map<String, Object> env(int code, String msg, Object data) {
        // system_time comes from now(), so it includes clockAhead.
        return m("code", code, "msg", msg, "data", data, "system_time", now());
    }

    MockResponse json(Object o) {
        return new MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(o));
    }

    /**
     * Builds an insertion-ordered map from alternating keys and values; it needs an even number of
     * arguments and string keys.
     */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        // Pages are 1-based and page 0 or below counts as 1: page 3 of size 20 over 45 items gives
        // items 40-44, and a page past the end gives an empty list.
        int from = Math.max(0, (Math.max(page, 1) - 1) * size);
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + size, all.size())));
    }

    static <T> List<T> slice(List<T> all, int offset, int count) {
        // Offset-based, clamped to the list: slice(list, size - 20, 20) on a list of 5 gives all
        // 5.
        int from = Math.min(Math.max(offset, 0), all.size());
        return new ArrayList<>(all.subList(from, Math.min(from + Math.max(count, 0), all.size())));
    }

    static String time(long t) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Formats in GMT+8, matching the UTC+8 periods and dates.
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(new Date(t));
    }

    String id(String prefix) {
        // Takes the next shared counter value: with seq at 1010, id("B") gives "B1011".
        return prefix + (++seq);
    }

    User byId(int id) {
        for (User u : accounts.values()) if (u.id == id) return u;
        return null;
    }

    // seed

    void seed() {
        // Seed order fixes the ids: the service user gets 1001 and demo01 1002, from seq starting
        // at 1000.
        User svc = newUser(SERVICE, "123456", false);
        svc.type = 3;
        svc.nick = "在线客服";
        // The service user is re-keyed under the fixed openid SERVICE so the customer-service
        // routes can find it by that name.
        svc.openid = SERVICE;
        byOpenid.put(SERVICE, svc);
        User demo = newUser("demo01", "123456", false);
        demo.balance = 1000;
        // Arguments: id, name, type, class name, period in seconds, balls drawn, lowest and
        // highest number, and whether balls may not repeat.
        lot(1, "极速时时彩", "h", "FrequentLottery", 60, 5, 0, 9, false);
        lot(2, "北京赛车", "h", "PK10", 120, 10, 1, 10, true);
        lot(3, "江苏快三", "h", "QuickThree", 90, 3, 1, 6, false);
        lot(4, "香港六合彩", "l", "SixMark", 86400, 7, 1, 49, true);
        lot(FOOTBALL, "竞彩足球", "j", "Football", 0, 0, 0, 0, false);
        String pos5 = "万位,千位,百位,十位,个位", pos10 = "冠军,亚军,第三名,第四名,第五名,第六名,第七名,第八名,第九名,第十名";
        // Arguments after the kind: the ball index the play reads (-1 sums all balls, as for 302),
        // the odds with full and without rebate, and the comma-separated row names.
        play(101, 1, "定位胆", "定位胆", "fixedPosition", "pos", 0, 9.5, 9.9, pos5);
        play(102, 1, "大小单双", "万位大小单双", "bigSmallOddEven", "bsoe", 0, 1.95, 1.99, "万位");
        play(201, 2, "定位胆", "定位胆", "fixedPosition", "pos", 0, 9.5, 9.9, pos10);
        play(202, 2, "大小单双", "冠军大小单双", "bigSmallOddEven", "bsoe", 0, 1.95, 1.99, "冠军");
        play(301, 3, "和值", "和值", "sum", "sum", 0, 7.5, 8.0, "和值");
        play(302, 3, "大小单双", "和值大小单双", "bigSmallOddEven", "bsoe", -1, 1.95, 1.99, "和值");
        play(401, 4, "特码", "特码", "special", "one", 6, 40, 42, "特码");
        play(402, 4, "大小单双", "特码大小单双", "bigSmallOddEven", "bsoe", 6, 1.95, 1.99, "特码");
        Room r = new Room();
        r.id = "1001";
        r.name = "彩票大厅";
        r.flag = "";
        r.notice = m("title", "房间公告", "content", "文明聊天，理性投注", "openStatus", 1);
        rooms.put(r.id, r);
        // chat: a public and a private group beside the hall, and the rights each seeded member's role gives
        String[][] groups = {{"1002", "3", "公开群", "欢迎大家交流心得"}, {"1003", "4", "私密群", "本群仅限受邀会员"}};
        for (String[] g : groups) {
            Room gr = new Room();
            gr.id = g[0];
            gr.type = Integer.parseInt(g[1]);
            gr.name = g[2];
            gr.flag = "";
            gr.notice = m("title", "群公告", "content", g[3], "openStatus", 1);
            rooms.put(gr.id, gr);
        }
        // Full rights bits for the service user; demo01 and chat01 get share, private chat, follow
        // and followed (4 | 16 | 32 | 64).
        svc.rights = 255;
        demo.nick = "demo01";
        demo.rights = 4 | 16 | 32 | 64;
        User vip = newUser("chat01", "123456", false);
        vip.nick = "聊天达人";
        vip.balance = 1000;
        vip.rights = 4 | 16 | 32 | 64;
        notices.add(m("title", "平台公告", "content", "欢迎来到彩票平台，祝您好运", "openStatus", 1));
        String[][] teams = {{"广州队", "上海队", "中超"}, {"北京队", "山东队", "中超"}, {"东京队", "大阪队", "日职"}, {"首尔队", "釜山队", "韩职"}};
        // Kickoff offsets from now: the first match has finished (180 minutes is past 105), the
        // second is playing, the last two have not started.
        long[] kick = {-3 * 3600000L, -30 * 60000L, 2 * 3600000L, 5 * 3600000L};
        for (int i = 0; i < teams.length; i++) {
            Match mt = new Match();
            mt.id = 1 + i;
            mt.home = teams[i][0];
            mt.guest = teams[i][1];
            mt.league = teams[i][2];
            mt.kickoff = now() + kick[i];
            // Odds for home win, draw and guest win: 1.50-2.99, 2.80-3.39 and 1.50-3.99.
            mt.odds = new double[]{(150 + rnd.nextInt(150)) / 100.0, (280 + rnd.nextInt(60)) / 100.0, (150 + rnd.nextInt(250)) / 100.0};
            mt.homeGoals = goals();
            mt.guestGoals = goals();
            matches.add(mt);
        }
        // private chat and identities: the planner planner01/123456, whom members can chat with,
        // on the winners ranking by a won order, and the internal account staff01/123456 with a
        // second, customer-service identity
        User planner = newUser("planner01", "123456", false);
        planner.type = 2;
        planner.nick = "金牌计划员";
        // A won order from the last closed period, so the planner appears in the homepage wins and
        // the win ranking from the start; status 3 keeps settle off it.
        Order won = new Order();
        won.oid = ++seq;
        won.orderId = id("B");
        won.subId = 1;
        won.user = planner;
        won.lottery = lots.get(1);
        won.play = plays.get(101);
        // One period before the current one; draw() fixes that period's numbers now, so later draw
        // lists show the same result.
        won.n = idx(won.lottery, now()) - 1;
        won.issue = issue(won.lottery, won.n);
        won.luck = draw(won.lottery, won.n);
        // Bets the first drawn number on the first position only, so judge finds one hit; win 9900
        // is 1000 × 9.9, play 101's odds at rebate 0.
        won.numbers = won.luck.split(",")[0] + ",-,-,-,-";
        won.count = 1;
        won.unit = won.total = 1000;
        won.betTime = now() - won.lottery.period;
        won.win = 9900;
        won.status = 3;
        orders.add(won);
        User staff = newUser("staff01", "123456", false);
        staff.type = 1;
        staff.nick = "staff01";
        User desk = newUser("staff01kf", "123456", false);
        desk.type = 3;
        desk.nick = "客服小美";
        // staff01 can speak as itself or as the service identity desk; getnewaccess.do switches
        // between them.
        identities.put(staff, Arrays.asList(staff, desk));
    }

    int[] goals() {
        // Zero to three goals, each at a minute from 1 to 90.
        int[] g = new int[rnd.nextInt(4)];
        for (int i = 0; i < g.length; i++) g[i] = 1 + rnd.nextInt(90);
        return g;
    }

    User newUser(String account, String pwd, boolean guest) {
        User u = new User();
        // Ids come from the shared counter and the openid is "u" plus the id, so both are unique.
        u.id = (int) ++seq;
        u.account = account;
        u.pwd = pwd;
        u.guest = guest;
        u.openid = "u" + u.id;
        u.nick = ""; // set in the chat's nickname dialog on the first message
        accounts.put(account, u);
        byOpenid.put(u.openid, u);
        // Every new account starts with one welcome site message.
        u.messages.add(m("title", "欢迎加入", "content", "您好 " + account + "，您的账号已开通。", "type", 2, "startDate", time(now())));
        return u;
    }

    void lot(int id, String name, String type, String cls, int periodSec, int balls, int min, int max, boolean distinct) {
        Lot l = new Lot();
        l.id = id;
        l.name = name;
        l.type = type;
        l.cls = cls;
        // Stored in milliseconds, so 86400 becomes one DAY and marks the daily lottery.
        l.period = periodSec * 1000L;
        l.balls = balls;
        l.min = min;
        l.max = max;
        l.distinct = distinct;
        lots.put(id, l);
    }

    void play(int id, int lotteryId, String group, String name, String method, String kind, int at, double min, double max, String rows) {
        Play p = new Play();
        Lot l = lots.get(lotteryId);
        p.id = id;
        p.lotteryId = lotteryId;
        // groupId puts the lottery id before the play's last two digits: 101 gives 11 and 302
        // gives 32, so each seeded play forms its own group.
        p.groupId = id / 100 * 10 + id % 100;
        p.group = group;
        p.name = name;
        p.method = method;
        p.kind = kind;
        p.at = at;
        p.min = min;
        p.max = max;
        p.rows = rows.split(",");
        StringBuilder b = new StringBuilder();
        // Choice lists: the four size/parity words for bsoe; every possible sum for sum (3 dice of
        // 1-6 give 3 to 18); otherwise every number from min to max, e.g. "01|02|...|10" for PK10.
        if (kind.equals("bsoe")) b.append("大|小|单|双");
        else if (kind.equals("sum")) for (int v = l.min * l.balls; v <= l.max * l.balls; v++) b.append(b.length() > 0 ? "|" : "").append(v);
        else for (int v = l.min; v <= l.max; v++) b.append(b.length() > 0 ? "|" : "").append(num(l, v));
        p.numbers = b.toString();
        plays.put(id, p);
    }

    static String num(Lot l, int v) {
        // Two digits whenever the lottery's highest number reaches 10: 7 is "07" for lottery 4 (up
        // to 49) and "7" for lottery 1 (up to 9).
        return l.max >= 10 ? String.format("%02d", v) : String.valueOf(v);
    }

    // lotteries

    long idx(Lot l, long t) {
        // Index of the period containing t, counted from the shifted epoch: for lottery 1 (60 s),
        // 10:00:30 UTC+8 falls in period 600 of its day.
        return (t + OFF) / l.period;
    }

    String issue(Lot l, long n) {
        long day = n * l.period / DAY;
        String date = LocalDate.ofEpochDay(day).toString().replace("-", "");
        // A daily lottery's issue is the date alone; others append the 1-based period of the day
        // in four digits, e.g. period 600 of lottery 1 gives date + "0601". This relies on each
        // period dividing a day evenly, as 60, 90 and 120 seconds do.
        return l.period >= DAY ? date : date + String.format("%04d", n - day * DAY / l.period + 1);
    }

    String draw(Lot l, long n) {
        // Cached per lottery and period, so every caller sees the same numbers for a period once
        // any caller has asked.
        return draws.computeIfAbsent(l.id + ":" + n, k -> {
            List<Integer> pool = new ArrayList<>();
            for (int v = l.min; v <= l.max; v++) pool.add(v);
            Collections.shuffle(pool, rnd);
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < l.balls; i++)
                b.append(i > 0 ? "," : "").append(num(l, l.distinct ? pool.get(i) : l.min + rnd.nextInt(l.max - l.min + 1)));
            return b.toString();
        });
    }

    Map<String, Object> lotteryModel(Lot l) {
        Map<String, Object> m = m("lotteryId", l.id, "name", l.name, "type", l.type, "icon", base + "/files/icon-" + l.id, "lotteryClassName", l.cls);
        // The football game has no draws: its current issue is today's UTC+8 date and its
        // description counts matches not yet finished.
        if (l.period == 0) {
            int open = 0;
            for (Match mt : matches) if (!"finished".equals(status(mt))) open++;
            m.put("currentIssue", issueOf(now()));
            m.put("indexDesc", "今日" + open + "场比赛");
            return m;
        }
        long n = idx(l, now());
        m.put("currentIssue", issue(l, n));
        // The deadline is the end of the current period, turned back to real epoch milliseconds.
        m.put("deadline", (n + 1) * l.period - OFF);
        m.put("lastIssue", issue(l, n - 1));
        m.put("lastLuckyNumbers", draw(l, n - 1));
        m.put("indexDesc", "每" + (l.period / 1000 >= 86400 ? "天" : (l.period / 1000) + "秒") + "一期");
        return m;
    }

    long announced(String kind, String text) {
        // The first call for a kind and text records now(), so repeated heartbeats report the same
        // time until the text changes.
        return announced.computeIfAbsent(kind + ":" + text, k -> now());
    }

    Lot lot(int id) {
        Lot l = lots.get(id);
        if (l == null) throw new Biz(1101, "彩种不存在");
        return l;
    }

    Map<String, Object> playModel(Play p, boolean full) {
        Lot l = lots.get(p.lotteryId);
        Map<String, Object> m = m("enabled", true, "groupId", p.groupId, "lotteryId", p.lotteryId, "maxPrize", p.max, "minPrize", p.min,
                "maxSel", p.kind.equals("bsoe") ? 4 : 100, "minSel", 1, "lotteryClassName", l.cls, "name", p.name, "playId", p.id,
                "shortcut", p.kind.equals("bsoe"), "sort", p.id % 100);
        // The short form is what lottery_group lists; the full form adds the description and one
        // layout row per row name.
        if (!full) return m;
        m.put("lotteryMethodName", p.method);
        m.put("lotterySpareMethodName", "calcArrayNumberForOne");
        m.put("info", "从" + String.join("、", p.rows) + "中选择号码，开奖号码对应位置与所选号码相同即中奖");
        m.put("simpleInfo", p.name);
        m.put("example", "投注 " + p.numbers.split("\\|")[0] + "，开奖号码相应位置为 " + p.numbers.split("\\|")[0] + " 即中奖");
        List<Object> layout = new ArrayList<>();
        for (int i = 0; i < p.rows.length; i++)
            layout.add(m("id", p.id * 100 + i, "playId", p.id, "col", p.kind.equals("bsoe") ? 4 : 5, "ints", p.rows[i], "numbers", p.numbers, "prizes", "", "maxPrizes", "",
                    "minSel", 0, "maxSel", p.kind.equals("bsoe") ? 4 : 100, "lotteryClassName", l.cls));
        m.put("layout", layout);
        return m;
    }

    /** Number of bets and the winning hits of a bet string against a draw (null: count only). */
    int[] judge(Play p, Lot l, String numbers, String draw) {
        // With a null draw only the count is meaningful, which betting uses to price an order.
        String[] d = draw == null ? null : draw.split(",");
        int count = 0, hits = 0;
        // Position plays: rows separated by ",", picks within a row by "|", "-" or empty meaning
        // nothing picked; "3|5,-,-,-,-" against draw "5,1,2,3,4" counts 2 bets and 1 hit.
        if (p.kind.equals("pos")) {
            String[] rows = numbers.split(",");
            for (int i = 0; i < rows.length && i < l.balls; i++)
                for (String c : rows[i].split("\\|")) {
                    if (c.isEmpty() || c.equals("-")) continue;
                    count++;
                    if (d != null && same(c, d[i])) hits++;
                }
            return new int[]{count, hits};
        }
        // Other kinds judge every pick against one value, the ball at the play's position or the
        // sum.
        int v = d == null ? 0 : value(p, d);
        for (String c : numbers.split("[,|]")) {
            if (c.isEmpty() || c.equals("-")) continue;
            count++;
            // A size/parity pick can hit on its own: for lottery 3, dice 4,5,6 sum to 15, above
            // the 10.5 middle, so both 大 and 单 count.
            if (d != null && (p.kind.equals("bsoe") ? c.equals(big(p, l, v) ? "大" : "小") || c.equals(v % 2 == 1 ? "单" : "双") : same(c, String.valueOf(v))))
                hits++;
        }
        return new int[]{count, hits};
    }

    /** The drawn value a one-row play is judged on: the number at its position, or the sum. */
    static int value(Play p, String[] d) {
        int v = 0;
        // Sum plays and plays at -1 add every ball; others read the ball at index at, e.g. the
        // seventh ball for plays 401 and 402.
        if (p.at >= 0 && !p.kind.equals("sum")) return Integer.parseInt(d[p.at]);
        for (String x : d) v += Integer.parseInt(x);
        return v;
    }

    static boolean big(Play p, Lot l, int v) {
        // Big means above the middle of the range: 4.5 for lottery 1's single ball, 5.5 for a PK10
        // position, and 10.5 for the sum of three dice.
        return v > (p.at < 0 ? (l.min + l.max) * l.balls / 2.0 : (l.min + l.max) / 2.0);
    }

    static boolean same(String a, String b) {
        try {
            // Numeric comparison, so "07" equals "7"; picks that are not numbers are compared as
            // trimmed text.
            return Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
        } catch (NumberFormatException e) {
            return a.trim().equals(b.trim());
        }
    }

    /** Draws every closed period that has open orders and pays the winners. */
    void settle() {
        for (Order o : orders) {
            if (o.status != 1) continue;
            if (o.lottery.id == FOOTBALL) {
                settleFootball(o);
                continue;
            }
            // An order is judged only once its period index is behind the current one.
            if (o.n >= idx(o.lottery, now())) continue;
            o.luck = draw(o.lottery, o.n);
            int hits = judge(o.play, o.lottery, o.numbers, o.luck)[1];
            // Odds fall linearly from max at rebate 0 to min at rebate 9: play 101 with rebate 4.5
            // pays 9.9 - 0.4 × 0.5 = 9.7.
            double odds = o.play.max - (o.play.max - o.play.min) * o.rebate / 9;
            // Each hit pays unit × odds, rounded to cents: two hits at 2 yuan and 9.9 give 39.6.
            o.win = Math.round(hits * o.unit * odds * 100) / 100.0;
            o.status = o.win > 0 ? 3 : 2;
            if (o.win > 0) {
                change(o.user, 4, o.win, o.orderId, o.lottery.name + " 第" + o.issue + "期派奖");
                o.user.messages.add(m("title", "中奖通知", "content", o.lottery.name + " 第" + o.issue + "期中奖 " + o.win + " 元", "type", 4, "startDate", time(now())));
            }
        }
    }

    void change(User u, int type, double amount, String orderId, String remark) {
        double before = u.balance;
        // Types match the account type config (1 recharge, 2 withdrawal, 3 bet, 4 payout, 5
        // cancellation, 6 rebate, 22 red packet, 30 activity); amount carries its sign and the
        // balance is rounded to cents.
        u.balance = Math.round((u.balance + amount) * 100) / 100.0;
        long t = now();
        // The id is the list size plus one before the insert, so the newest change has the highest
        // id.
        changes.add(0, m("id", changes.size() + 1, "userId", u.id, "account", u.account, "orderId", orderId, "type", type, "variableAmount", amount,
                "beforeAmount", before, "afterAmount", u.balance, "changedTime", time(t), "changedTimestamp", t, "operator", u.account,
                "remark", remark, "rebateRemark", ""));
    }

    void pay(User u, double amount) {
        // Only checks the amount against the balance; callers take the money afterwards through
        // change.
        if (amount <= 0) throw new Biz(1201, "金额不正确");
        if (u.balance < amount) throw new Biz(1202, "余额不足");
    }

    Map<String, Object> orderModel(Order o) {
        // Football orders have no play: the group is 竞彩, the play name comes from the request's
        // methodName and playId is 0; unitFee is reported in fen.
        return m("oid", o.oid, "orderId", o.orderId, "subId", o.subId, "lotteryId", o.lottery.id, "lotteryName", o.lottery.name, "lotteryClassName", o.lottery.cls,
                "issue", o.issue, "groupName", o.play == null ? "竞彩" : o.play.group, "playName", o.play == null ? o.football.get("methodName").getAsString() : o.play.name,
                "playId", o.play == null ? 0 : o.play.id, "content", o.numbers, "totalFee", o.total, "winFee", o.win, "betTime", time(o.betTime),
                "status", o.status, "count", o.count, "unitFee", Math.round(o.unit * 100), "rebate", o.rebate);
    }

    Order order(Ctx c, User u) {
        String id = c.string("orderId", "oid");
        int sub = c.integer("subId", -1);
        // && binds tighter than ||, so a match on oid ignores subId, while a match on orderId with
        // no subId given returns the first of its sub-orders; only the caller's own orders are
        // found.
        for (Order o : orders)
            if (o.user == u && (String.valueOf(o.oid).equals(id) || o.orderId.equals(id) && (sub < 0 || o.subId == sub))) return o;
        throw new Biz(1301, "注单不存在");
    }

    // football

    String status(Match mt) {
        // Whole minutes since kickoff: below 0 not started, 0 to 104 playing, from 105 finished.
        long el = (now() - mt.kickoff) / 60000;
        return el < 0 ? "notstarted" : el < 105 ? "playing" : "finished";
    }

    int[] score(Match mt) {
        // Counts goals up to the elapsed minute, capped at 90; before kickoff the elapsed time is
        // negative, so it gives 0:0.
        long el = Math.min(90, (now() - mt.kickoff) / 60000);
        int h = 0, g = 0;
        for (int x : mt.homeGoals) if (x <= el) h++;
        for (int x : mt.guestGoals) if (x <= el) g++;
        return new int[]{h, g};
    }

    String issueOf(long t) {
        // The UTC+8 date of t as yyyyMMdd, used for football issues and match dates.
        return LocalDate.ofEpochDay((t + OFF) / DAY).toString().replace("-", "");
    }

    Map<String, Object> matchModel(Match mt) {
        int[] s = score(mt);
        String st = status(mt);
        return m("matchId", mt.id, "key", "M" + mt.id, "issue", issueOf(mt.kickoff), "league", mt.league, "homeTeam", mt.home, "guestTeam", mt.guest,
                "matchTime", time(mt.kickoff), "status", st, "homeScore", st.equals("notstarted") ? null : s[0], "guestScore", st.equals("notstarted") ? null : s[1],
                "score", st.equals("notstarted") ? "VS" : s[0] + ":" + s[1], "time", st.equals("playing") ? Math.min(90, (now() - mt.kickoff) / 60000) + "'" : "",
                "odds", m("3", mt.odds[0], "1", mt.odds[1], "0", mt.odds[2]));
    }

    Match match(String key) {
        for (Match mt : matches) if (("M" + mt.id).equals(key) || String.valueOf(mt.id).equals(key)) return mt;
        throw new Biz(1401, "赛事不存在: " + key);
    }

    List<Object> byDate(boolean finished) {
        Map<String, List<Object>> g = new LinkedHashMap<>();
        // false gives the matches not started or playing, true the finished ones, each grouped
        // under its kickoff date.
        for (Match mt : matches)
            if (finished == "finished".equals(status(mt))) g.computeIfAbsent(issueOf(mt.kickoff), k -> new ArrayList<>()).add(matchModel(mt));
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, List<Object>> e : g.entrySet()) out.add(m("date", e.getKey(), "data", e.getValue()));
        return out;
    }

    /** Number of bets of a football order: for each pass mode of M matches, the product of picks over every M-subset. */
    int footballCount(JsonArray methods, JsonArray passModes, boolean[] correct, double[] odds, double[] win) {
        int n = methods.size(), count = 0;
        List<Integer> sizes = new ArrayList<>();
        // Each pass mode's first number is its match count: "2串1" gives 2. With none given, every
        // match is a single.
        for (JsonElement pm : passModes) sizes.add(Integer.parseInt(pm.getAsString().replaceAll("^\\D*(\\d+).*", "$1")));
        if (sizes.isEmpty()) sizes.add(1);
        // Each bit mask is one set of matches; sets of a size the pass modes allow contribute the
        // product of their pick counts. Three matches with 2, 1 and 1 picks under pass mode 2 give
        // 2 + 2 + 1 = 5 bets.
        for (int mask = 1; mask < 1 << n; mask++) {
            if (!sizes.contains(Integer.bitCount(mask))) continue;
            int c = 1;
            double prize = 1;
            boolean ok = true;
            for (int i = 0; i < n; i++)
                if ((mask & 1 << i) != 0) {
                    c *= methods.get(i).getAsJsonObject().get("method").getAsString().split(",").length;
                    if (correct != null) {
                        ok &= correct[i];
                        prize *= odds[i];
                    }
                }
            count += c;
            // When judging, a set wins only if every match in it was called right, and then adds
            // the product of those matches' winning odds.
            if (correct != null && ok) win[0] += prize;
        }
        return count;
    }

    void settleFootball(Order o) {
        JsonArray methods = o.football.getAsJsonArray("methods");
        boolean[] correct = new boolean[methods.size()];
        double[] odds = new double[methods.size()];
        for (int i = 0; i < methods.size(); i++) {
            JsonObject me = methods.get(i).getAsJsonObject();
            Match mt = match(me.get("key").getAsString());
            // Returns while any match is unfinished, leaving the order pending for the next
            // request's settle.
            if (!"finished".equals(status(mt))) return;
            int[] s = score(mt);
            // Result codes follow the odds keys: "3" home win, "1" draw, "0" guest win.
            String result = s[0] > s[1] ? "3" : s[0] == s[1] ? "1" : "0";
            for (String pick : me.get("method").getAsString().split(","))
                if (pick.split("_")[0].equals(result)) {
                    correct[i] = true;
                    // A pick has the form result_odds, e.g. "3_1.85"; its odds are the ones paid
                    // when its result comes up.
                    odds[i] = Double.parseDouble(pick.split("_")[1]);
                }
        }
        double[] win = {0};
        footballCount(methods, o.football.getAsJsonArray("passMode"), correct, odds, win);
        // The summed odds are per unit: a single right pick "3_1.85" at 2 yuan pays 3.7.
        o.win = Math.round(win[0] * o.unit * 100) / 100.0;
        o.status = o.win > 0 ? 3 : 2;
        if (o.win > 0) change(o.user, 4, o.win, o.orderId, "竞彩足球派奖");
    }

    // chat helpers

    Map<String, Object> role(User u, User viewer) {
        // markName is the remark the viewer gave this user, null without a viewer; headImg points
        // at the generated avatar for the user's avatar index.
        return m("openid", u.openid, "nickname", u.nick, "headImg", base + "/files/avatar-" + u.avatar, "type", u.type, "level", 1,
                "identity", u.type == 3 ? "客服" : "会员", "authority", u.rights,
                "markName", viewer == null ? null : viewer.marks.get(u.openid), "userTarget", u.guest ? "guest" : "member");
    }

    Map<String, Object> account(User u) {
        Map<String, Object> m = role(u, null);
        m.put("userId", u.id);
        m.put("appid", "lot");
        m.put("title", u.type == 3 ? "客服" : "");
        m.put("pushSwitch", u.push);
        return m;
    }

    Map<String, Object> roomInfo(Room r, User u) {
        // pushSwitch defaults to 1 for rooms the user never changed.
        return m("roomId", r.id, "name", r.name, "type", r.type, "flag", r.flag, "appid", "lot", "pushSwitch", u.roomPush.getOrDefault(r.id, 1),
                "enableChat", r.enableChat, "cover", base + "/files/icon-room", "index", 0);
    }

    Room room(String id) {
        Room r = rooms.get(String.valueOf(id));
        if (r == null) throw new Biz(1321, "聊天室不存在");
        return r;
    }

    int authority(User u) {
        // Only customer-service users get every bit (255) and everyone else 0; the rights field is
        // not consulted here.
        return u.type == 3 ? 255 : 0;
    }

    void need(User u, int bit) {
        // Bits asked for: 1 shut up, 4 remove from a room, 16 delete messages, 64 special red
        // packets.
        if ((authority(u) & bit) == 0) throw new Biz(1403, "没有权限");
    }

    User user(String openid) {
        User u = byOpenid.get(String.valueOf(openid));
        if (u == null) throw new Biz(1402, "用户不存在");
        return u;
    }

    Map<String, Object> frame(String event, Object message) {
        // Each frame takes a messageId from the shared counter, which deleteMessage and
        // /room/records match on.
        return m("event", event, "message", message, "timestamp", now(), "messageId", ++seq);
    }

    void send(Mem m, Map<String, Object> frame) {
        m.ws.send(gson.toJson(frame));
    }

    boolean sendTo(User u, Map<String, Object> frame) {
        // Returns whether any socket of the user got the frame; deliver counts a message unread
        // when none did.
        boolean any = false;
        for (Mem m : mems) if (m.u == u) {
            send(m, frame);
            any = true;
        }
        return any;
    }

    List<Mem> online(String roomId) {
        List<Mem> out = new ArrayList<>();
        Set<User> seen = new HashSet<>();
        // One entry per user, so a user with several sockets in the room counts once.
        for (Mem m : mems) if (m.rooms.contains(roomId) && seen.add(m.u)) out.add(m);
        return out;
    }

    void toRoom(Room r, Map<String, Object> frame, boolean keep) {
        if (keep) {
            // Only kept frames enter the history, and the oldest is dropped once it passes 200.
            r.records.add(frame);
            if (r.records.size() > 200) r.records.remove(0);
        }
        // Every socket in the room gets the frame, the sender's included.
        for (Mem m : mems) if (m.rooms.contains(r.id)) send(m, frame);
    }

    Chat chat(User a, User b) {
        // One chat per pair whichever side opened it; finding it again clears hidden, so a deleted
        // chat reappears for both sides once either writes.
        for (Chat c : chats.values()) if (c.opener.equals(a.openid) && c.partner.equals(b.openid) || c.opener.equals(b.openid) && c.partner.equals(a.openid)) {
            c.hidden.clear();
            return c;
        }
        Chat c = new Chat();
        c.id = id("c");
        c.opener = a.openid;
        c.partner = b.openid;
        chats.put(c.id, c);
        return c;
    }

    String other(Chat c, User me) {
        return c.opener.equals(me.openid) ? c.partner : c.opener;
    }

    /** Stores a private message and sends it to the receiver's sockets (privateChat, privateServiceChat, privateRedPacket). */
    void deliver(User from, User to, JsonObject data, String event) {
        // Fills in chat id, sides and time, and gives the attachment each side's role as the other
        // sees it, so markName follows the viewer.
        Chat c = chat(from, to);
        data.addProperty("chatId", c.id);
        data.addProperty("sender", from.openid);
        data.addProperty("receiver", to.openid);
        data.addProperty("timestamp", now());
        JsonObject att = data.has("attachment") && data.get("attachment").isJsonObject() ? data.getAsJsonObject("attachment") : new JsonObject();
        att.add("sender", gson.toJsonTree(role(from, to)));
        att.add("receiver", gson.toJsonTree(role(to, from)));
        // A message type in the attachment wins; otherwise the data's own type, else 1; the result
        // is copied back onto the data.
        if (!att.has("type")) att.addProperty("type", data.has("type") ? data.get("type").getAsInt() : 1);
        data.add("attachment", att);
        data.addProperty("type", att.get("type").getAsInt());
        c.msgs.add(data);
        // Events starting with "private" keep their name and serviceOffLineChat goes out as
        // privateServiceChat; the receiver's unread count grows only when no socket of theirs got
        // it.
        if (!sendTo(to, frame(event.startsWith("private") ? event : "privateServiceChat", data)))
            c.unread.merge(to.openid, 1, Integer::sum);
    }

    List<JsonObject> unread(User me, String from) {
        // Returns the last n messages of each chat, n being my unread count there. Without a
        // partner it reads every chat and leaves the counts; with one, only that chat, whose count
        // it then clears.
        List<JsonObject> out = new ArrayList<>();
        for (Chat c : chats.values()) {
            int n = c.unread.getOrDefault(me.openid, 0);
            if (n == 0 || from != null && !other(c, me).equals(from)) continue;
            out.addAll(c.msgs.subList(Math.max(0, c.msgs.size() - n), c.msgs.size()));
            if (from != null) c.unread.remove(me.openid);
        }
        return out;
    }

    Set<String> friends(User u) {
        Set<String> out = new LinkedHashSet<>();
        // Friends are mutual follows: both openids in each other's follow sets.
        for (String o : u.follows) if (byOpenid.containsKey(o) && byOpenid.get(o).follows.contains(u.openid)) out.add(o);
        return out;
    }

    List<Object> roles(Iterable<String> openids, User viewer) {
        List<Object> out = new ArrayList<>();
        for (String o : openids) if (byOpenid.containsKey(o)) out.add(role(byOpenid.get(o), viewer));
        return out;
    }

    /** The chat identities of the login account u is one of, that account first (u alone if it has one). */
    List<User> identities(User u) {
        // An account without extra identities has just itself.
        for (List<User> ids : identities.values()) if (ids.contains(u)) return ids;
        return Arrays.asList(u);
    }

    // WebSocket

    MockResponse socket(Ctx c, String token) {
        // An unknown token gets a JSON error in place of the upgrade; the Mem joins mems only once
        // the socket opens.
        User u = tokens.get(token);
        if (u == null) return json(env(303, "聊天身份已失效", null));
        Mem mem = new Mem();
        mem.u = u;
        return new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, Response response) {
                synchronized (StubServer.this) {
                    mem.ws = ws;
                    mems.add(mem);
                    List<Object> rs = new ArrayList<>(), sum = new ArrayList<>();
                    // The init frame lists rooms the user has not been removed from, per-chat
                    // unread counts, the unread messages themselves and every planner.
                    for (Room r : rooms.values()) if (!r.stopped.contains(u.openid)) rs.add(roomInfo(r, u));
                    for (Chat ch : chats.values())
                        if (ch.unread.getOrDefault(u.openid, 0) > 0) sum.add(m("chatId", ch.id, "count", ch.unread.get(u.openid)));
                    List<Object> planners = new ArrayList<>();
                    for (User p : accounts.values()) if (p.type == 2) planners.add(account(p));
                    send(mem, frame("init", m("member", account(u), "chatRooms", rs, "follows", u.follows, "friends", roles(friends(u), u),
                            "notReadSummaryList", sum, "unreadList", unread(u, null), "planners", planners, "unreadRoomIds", new ArrayList<>())));
                }
            }

            @Override
            public void onMessage(WebSocket ws, String text) {
                synchronized (StubServer.this) {
                    try {
                        onEvent(mem, new JsonParser().parse(text).getAsJsonObject());
                    } catch (Biz e) {
                        send(mem, frame("exceptionNotify", m("msg", e.getMessage())));
                    } catch (Exception e) {
                        send(mem, frame("exceptionNotify", m("msg", "消息格式错误")));
                    }
                }
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                // Answers the close handshake, then cleans up; gone does the work only once, as
                // mems.remove fails on a second call (a failure after closing).
                ws.close(1000, null);
                gone();
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, Response response) {
                gone();
            }

            void gone() {
                synchronized (StubServer.this) {
                    if (!mems.remove(mem)) return;
                    // Each room the socket had joined is told the user left, with the online count
                    // already without this socket.
                    for (String id : mem.rooms) if (rooms.containsKey(id)) leaveNotify(mem.u, rooms.get(id));
                }
            }
        });
    }

    void leaveNotify(User u, Room r) {
        toRoom(r, frame("leaveRoomNotify", m("chatRoomId", r.id, "openid", u.openid, "nickname", u.nick, "currentOnlineNumbers", online(r.id).size())), false);
    }

    void onEvent(Mem mem, JsonObject f) {
        // Frames arrive as {event, data, msgId}; a missing event or data of the wrong shape throws
        // and the sender gets the generic exceptionNotify.
        String event = f.get("event").getAsString();
        JsonElement data = f.get("data");
        String msgId = f.has("msgId") ? f.get("msgId").getAsString() : null;
        User u = mem.u;
        switch (event) {
            case "hold":
                // The heartbeat reply is built without frame(), so it has no messageId and uses no
                // counter value.
                send(mem, m("event", "hold", "message", m(), "timestamp", now()));
                return;
            case "joinRoom": {
                Room r = room(data.getAsString());
                if (r.stopped.contains(u.openid)) {
                    send(mem, frame("joinRoomNotallowedNotify", m("chatRoomId", r.id, "msg", "您已被移出该房间")));
                    return;
                }
                mem.rooms.add(r.id);
                // initRoom carries the last 20 kept frames (fewer if the room has fewer) and this
                // user's mute state.
                send(mem, frame("initRoom", m("chatRoomId", r.id, "roomAuthority", authority(u), "notice", gson.toJson(r.notice),
                        "pushSwitch", u.roomPush.getOrDefault(r.id, 1), "isShutup", r.shut.contains(u.openid),
                        "record", slice(r.records, r.records.size() - 20, 20), "roomEnableChat", r.enableChat)));
                // The join notice goes to everyone in the room, the joiner included, and is not
                // kept.
                toRoom(r, frame("joinRoomNotify", m("chatRoomId", r.id, "openid", u.openid, "nickname", u.nick, "currentOnlineNumbers", online(r.id).size())), false);
                return;
            }
            case "leaveRoom": {
                Room r = room(data.getAsString());
                if (mem.rooms.remove(r.id)) {
                    send(mem, frame("leaveRoom", m("chatRoomId", r.id)));
                    leaveNotify(u, r);
                }
                return;
            }
            case "dialogue": {
                JsonObject d = data.getAsJsonObject();
                Room r = room(d.get("chatRoomId").getAsString());
                if (!mem.rooms.contains(r.id)) throw new Biz(1322, "请先进入房间");
                // Members (authority 0) are stopped when shut up or when the room's chat is off;
                // customer service can always speak.
                if (authority(u) == 0 && (r.shut.contains(u.openid) || !r.enableChat)) throw new Biz(1323, "您已被禁言");
                JsonObject att = d.has("attachment") ? d.getAsJsonObject("attachment") : new JsonObject();
                att.add("sender", gson.toJsonTree(role(u, null)));
                d.add("attachment", att);
                Map<String, Object> fr = frame("dialogue", d);
                fr.put("msgId", msgId);
                // An attachment of type 0 with a receiver is a whisper: it goes to the sender and
                // to the receiver's sockets in this room only, and is not kept.
                if (att.has("type") && att.get("type").getAsInt() == 0 && att.has("receiver")) {
                    User to = user(att.getAsJsonObject("receiver").get("openid").getAsString());
                    send(mem, fr);
                    for (Mem m : mems) if (m.u == to && m.rooms.contains(r.id)) send(m, fr);
                } else toRoom(r, fr, true);
                return;
            }
            case "deleteMessage": {
                JsonObject d = data.getAsJsonObject();
                Room r = room(d.get("roomId").getAsString());
                need(u, 16);
                String ids = d.get("messageIds").getAsString();
                Set<String> set = new HashSet<>(Arrays.asList(ids.split(",")));
                // "ALL" clears the whole history; otherwise the comma-separated ids are compared
                // as text with each frame's messageId.
                r.records.removeIf(x -> ids.equals("ALL") || set.contains(String.valueOf(x.get("messageId"))));
                toRoom(r, frame("deleteMessage", m("chatRoomId", r.id, "messageIds", ids)), false);
                return;
            }
            case "transferMessage": {
                JsonObject d = data.getAsJsonObject();
                String target = d.get("targetId").getAsString();
                // transferType 1 forwards the content into a room as a kept dialogue; any other
                // type only finds or opens the private chat with the target and returns its id.
                if (d.get("transferType").getAsInt() == 1) {
                    Room r = room(target);
                    if (authority(u) == 0 && r.shut.contains(u.openid)) throw new Biz(1323, "您已被禁言");
                    JsonObject att = d.has("attachment") && d.get("attachment").isJsonObject() ? d.getAsJsonObject("attachment") : new JsonObject();
                    att.add("sender", gson.toJsonTree(role(u, null)));
                    toRoom(r, frame("dialogue", m("chatRoomId", r.id, "content", d.get("content").getAsString(),
                            "messageType", att.has("type") ? att.get("type").getAsInt() : 1, "attachment", att)), true);
                    send(mem, frame("transferReceipt", m("success", true, "msg", "", "msgId", msgId)));
                } else {
                    Chat ch = chat(u, user(target));
                    send(mem, frame("transferReceipt", m("success", true, "msg", "", "chatId", ch.id, "msgId", msgId)));
                }
                return;
            }
            case "privateChat":
            case "privateServiceChat":
            case "serviceOffLineChat": {
                JsonObject d = data.getAsJsonObject();
                // The app's customer-service role has no openid: the chat names the other side.
                String receiver = d.has("receiver") ? d.get("receiver").getAsString() : "";
                // With no receiver the chat must be named by chatId; an unknown chatId ends in the
                // generic exceptionNotify.
                User to = user(receiver.isEmpty() ? other(chats.get(d.get("chatId").getAsString()), u) : receiver);
                deliver(u, to, d, event);
                // Each event has its own receipt: chatReceipt, serviceChatReceipt, and
                // leaveMessageReceipt for offline service messages.
                String receipt = event.equals("privateChat") ? "chatReceipt" : event.equals("privateServiceChat") ? "serviceChatReceipt" : "leaveMessageReceipt";
                send(mem, frame(receipt, m("msgId", msgId, "success", true, "msg", "", "chatId", d.get("chatId").getAsString())));
                return;
            }
            default:
                // Unknown events reach the sender as an exceptionNotify frame naming the event.
                throw new Biz(1324, "不支持的指令: " + event);
        }
    }

    // files and pages

    MockResponse file(String name) throws Exception {
        // icon-* and avatar-* files are drawn on first request as a 64×64 PNG in one color taken
        // from the name's hash and cached, so each name always gets the same picture.
        if (!files.containsKey(name) && name.matches("(icon|avatar)-\\w+")) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = img.createGraphics();
            g.setColor(new java.awt.Color(Math.abs(name.hashCode()) & 0xFFFFFF));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            files.put(name, out.toByteArray());
            fileTypes.put(name, "image/png");
        }
        // Any other name that was never stored gets a bare 404.
        if (!files.containsKey(name)) return new MockResponse().setResponseCode(404);
        return new MockResponse().setHeader("Content-Type", fileTypes.get(name)).setBody(new okio.Buffer().write(files.get(name)));
    }

    String store(byte[] data, String type) {
        // Uploads get a random 32-hex-digit name; without a content type they are served as
        // application/octet-stream.
        String id = UUID.randomUUID().toString().replace("-", "");
        files.put(id, data);
        fileTypes.put(id, type == null || type.isEmpty() ? "application/octet-stream" : type);
        return id;
    }

    MockResponse page(Ctx c) {
        // The title is picked from words in the path, falling back to the path itself; the
        // bank-list page also shows the amount and says the order stays unpaid.
        String title = c.path.contains("playing") ? "玩法规则" : c.path.contains("bankList") ? "选择银行"
                : c.path.contains("discount") ? "新人首存礼" : c.path.contains("bonus") ? "每日加奖" : c.path;
        StringBuilder b = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>");
        if (c.path.contains("bankList"))
            b.append("<p>金额 ").append(c.string("amount")).append(" 元，订单待支付。本站不接收付款。</p>");
        return new MockResponse().setHeader("Content-Type", "text/html; charset=utf-8").setBody(b.append("</body></html>").toString());
    }

    // routes

    Map<String, Object> userModel(User u) {
        // Every lottery class plus Three and PCEggs is given share 9.
        List<Object> share = new ArrayList<>();
        for (Lot l : lots.values()) share.add(m("lotteryClassName", l.cls, "share", 9));
        share.add(m("lotteryClassName", "Three", "share", 9));
        share.add(m("lotteryClassName", "PCEggs", "share", 9));
        // levelId rises by one per 1000 of turnover, capped at 10, and progress is the percent
        // toward the next: turnover 2500 gives level 3 at 50. type is 2 for guests, 1 otherwise.
        return m("userId", u.id, "account", u.account, "balance", u.balance, "amount", u.balance, "avatar", String.valueOf(u.avatar),
                "headImg", base + "/files/avatar-" + u.avatar, "levelId", 1 + (int) Math.min(9, u.turnover / 1000), "progress", (int) (u.turnover % 1000 / 10),
                "role", 0, "username", u.realName, "phone", u.phone, "QQ", u.qq, "email", u.email, "wechat", u.wechat, "type", u.guest ? 2 : 1,
                "shareCodes", share);
    }

    void r(String path, Handler h) {
        routes.put(path, h);
    }

    void routes() {
        Handler boot = c -> new Raw(m("official", c.base + "/", "demo", c.base + "/", "message", c.base, "message-ws", c.base.replace("http", "ws") + "/websocket/",
                "file", c.base, "inviteCode", "", "version", m("chat", new ArrayList<>(), "cook", Arrays.asList(m("market", "vivvo", "version", cookVersion)),
                        "info", new ArrayList<>())));
        r("/api.php", boot);
        r("/api", boot);
        r("/versionapi.php", boot);

        // passport
        r("/passport/distribute_sessionid.do", c -> {
            // A new session lasts 7 days and starts with user id 0, i.e. not logged in.
            String sid = UUID.randomUUID().toString().replace("-", "");
            long exp = now() + 7 * DAY;
            sessions.put(sid, new long[]{0, exp});
            return m("sessionid", sid, "expiryTime", exp);
        });
        r("/passport/login.do", c -> {
            // Credentials are checked before the session, so a wrong password gives 1003 even
            // without one; success binds the request's live session to the user.
            User u = accounts.get(String.valueOf(c.string("username", "account", "userName")));
            if (u == null || !u.pwd.equals(c.string("password"))) throw new Biz(1003, "账号或密码错误");
            c.session()[0] = u.id;
            return userModel(u);
        });
        r("/passport/register.do", c -> {
            String acc = c.string("account", "username", "accountId"), pwd = c.string("password", "accountPass");
            // Checks run in order (name format, password length, duplicate name, live session), so
            // the first failing one decides the error.
            if (acc == null || !acc.matches("[A-Za-z0-9_]{4,16}")) throw new Biz(1001, "账号须为4-16位字母或数字");
            if (pwd == null || pwd.length() < 6) throw new Biz(1002, "密码至少6位");
            if (accounts.containsKey(acc)) throw new Biz(1004, "账号已存在");
            long[] s = c.session();
            User u = newUser(acc, pwd, acc.matches("gu\\d{10,}"));
            u.realName = c.stringOrEmpty("realName", "name");
            u.phone = c.stringOrEmpty("phone");
            u.qq = c.stringOrEmpty("qq", "QQ");
            u.email = c.stringOrEmpty("email");
            u.wechat = c.stringOrEmpty("wechat");
            u.invite = c.string("inviteCode");
            // Guest accounts get 2000 as trial money, and any openingBalance is added as a second
            // activity change.
            if (u.guest) change(u, 30, 2000, "", "试玩账号体验金");
            if (openingBalance > 0) change(u, 30, openingBalance, "", "开户金");
            s[0] = u.id;
            return userModel(u);
        });
        r("/passport/logout.do", c -> {
            c.user();
            // user() runs first, so only a live, logged-in session can be removed; an unknown one
            // gets a 300-range code.
            sessions.remove(c.sid());
            return null;
        });
        r("/passport/check_status.do", c -> userModel(c.user()));

        // home, lotteries
        r("/front/homepage/init.do", c -> {
            // The newest 20 won orders, walking orders from the end, with the account masked to
            // its first character.
            List<Object> wins = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0 && wins.size() < 20; i--) {
                Order o = orders.get(i);
                if (o.status == 3) wins.add(m("account", o.user.account.charAt(0) + "***", "userName", o.user.nick.isEmpty() ? o.user.account : o.user.nick, "lotteryName", o.lottery.name, "winFee", o.win, "issue", o.issue));
            }
            return m("notices", notices, "records", wins);
        });
        Handler all = c -> lots.values().stream().map(this::lotteryModel).collect(Collectors.toList());
        r("/front/lottery/init.do", all);
        r("/front/lottery/hot.do", all);
        r("/front/lottery/draw_info.do", c -> lotteryModel(lot(c.integer("lotteryId", 0))));
        r("/front/lottery/draw_infos.do", c -> {
            List<Object> out = new ArrayList<>();
            // Ids of lotteries that do not exist are skipped, but an id that is not a number fails
            // the whole request with 10001.
            for (String id : String.valueOf(c.string("lotteryIds")).split(",")) if (lots.containsKey(Integer.valueOf(id.trim()))) out.add(lotteryModel(lot(Integer.parseInt(id.trim()))));
            return out;
        });
        r("/front/lottery/luck_number.do", c -> {
            List<Object> out = new ArrayList<>();
            // count rows per lottery and page, skipping whole pages: count 10, page 2 lists
            // periods n-11 to n-20 before the current period n; the football game is left out.
            int only = c.integer("lotteryId", 0), rows = c.integer("count", 1), skip = (c.integer("page", 1) - 1) * Math.max(1, rows);
            for (Lot l : lots.values()) {
                if (l.period == 0 || only != 0 && l.id != only) continue;
                long n = idx(l, now());
                // the row layout the draw lists pick: pk10, touzi (dice), lhc, else quanquan (by count)
                String shape = l.cls.equals("PK10") ? "pk10" : l.cls.equals("QuickThree") ? "touzi" : l.cls.equals("SixMark") ? "lhc" : "quanquan";
                for (int k = skip + 1; k <= skip + Math.max(1, rows); k++)
                    out.add(m("lotteryId", l.id, "name", l.name, "type", shape, "issue", issue(l, n - k), "number", draw(l, n - k), "time", time((n - k + 1) * l.period - OFF)));
            }
            return out;
        });
        r("/front/lottery/sixmark_attribute.do", c -> {
            List<Object> rows = new ArrayList<>();
            for (Lot l : lots.values()) rows.add(m("lotteryId", l.id, "URL", c.base + "/files/icon-" + l.id));
            Map<String, Object> zodiac = new LinkedHashMap<>();
            String[] z = {"鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪"};
            for (int i = 0; i < 12; i++) {
                List<String> nums = new ArrayList<>();
                // The twelve signs get the numbers 1-49 in steps of 12: the first gets 01, 13, 25,
                // 37, 49.
                for (int v = i + 1; v <= 49; v += 12) nums.add(String.format("%02d", v));
                zodiac.put(z[i], String.join(",", nums));
            }
            // Sent without the envelope so the extra rows list can sit beside data.
            return new Raw(m("code", 0, "msg", "", "rows", rows, "data", m("zodiac", zodiac), "system_time", now()));
        });
        r("/front/lottery/lottery_group.do", c -> {
            Lot l = lot(c.integer("lotteryId", 0));
            Map<Integer, Map<String, Object>> groups = new LinkedHashMap<>();
            for (Play p : plays.values()) {
                if (p.lotteryId != l.id) continue;
                // The first play of each group becomes its default play.
                Map<String, Object> g = groups.computeIfAbsent(p.groupId, k -> m("groupId", p.groupId, "lotteryId", l.id, "name", p.group,
                        "playWayData", new ArrayList<>(), "defaultPlayWay", playModel(p, true)));
                ((List<Object>) g.get("playWayData")).add(playModel(p, false));
            }
            return new ArrayList<>(groups.values());
        });
        r("/front/lottery/lottery_play_way.do", c -> {
            Play p = plays.get(c.integer("playId", 0));
            // lotteryId defaults to the play's own lottery, so a request without it passes this
            // check.
            if (p == null || p.lotteryId != c.integer("lotteryId", p == null ? 0 : p.lotteryId)) throw new Biz(1102, "玩法不存在");
            return playModel(p, true);
        });
        r("/front/dragon/type.do", c -> m("series", Arrays.asList(m("title", "大小", "type", "size"), m("title", "单双", "type", "parity")),
                "index", "parity".equals(c.string("flag")) ? 1 : 0));
        r("/front/dragon/list.do", c -> {
            boolean size = !"parity".equals(c.string("type"));
            List<Object> out = new ArrayList<>();
            for (Play p : plays.values()) {
                if (!p.kind.equals("bsoe")) continue;
                Lot l = lots.get(p.lotteryId);
                long n = idx(l, now());
                String first = null;
                int run = 0;
                // Counts how many recent draws in a row, up to 29, share the latest outcome: 大, 大,
                // 小 going back gives 大 with run 2.
                for (long k = n - 1; k > n - 30; k--) {
                    int v = value(p, draw(l, k).split(","));
                    String r = size ? (big(p, l, v) ? "大" : "小") : (v % 2 == 1 ? "单" : "双");
                    if (first == null) first = r;
                    if (!r.equals(first)) break;
                    run++;
                }
                out.add(m("lotteryId", l.id, "lotteryName", l.name, "lotteryClassName", l.cls, "playId", p.id, "playWay", p.name, "playMethod", first,
                        "playIssueCount", run, "playNumbers", size ? "大,小" : "单,双", "betNumber", "x", "minPrize", p.min, "maxPrize", p.max, "issue", issue(l, n)));
            }
            return out;
        });
        // data is the list already turned into a JSON string, so it arrives encoded twice.
        r("/front/discountoff/list.do", c -> gson.toJson(Arrays.asList(m("discountoff_id", 1, "title", "新人首存礼", "publish_date", time(now()).substring(0, 10),
                "cover_url", c.base + "/files/icon-discount", "description", "新用户注册即可参与", "redirect_url", c.base + "/mobile/other/discount.html?id="),
                m("discountoff_id", 2, "title", "每日加奖", "publish_date", time(now()).substring(0, 10), "cover_url", c.base + "/files/icon-discount2",
                        "description", "投注越多奖金越多", "redirect_url", "wwc://app/wwc/webH5?title=每日加奖&url=" + c.base + "/mobile/other/bonus.html"))));
        r("/front/get_config.do", c -> m("chatRoomOpenStatus", chatRoomStatus, "customerServiceType", customerServiceType, "customerServiceUrl", customerServiceUrl, "dragonStatus", "open"));
        r("/front/news/notice.do", c -> m("imageUrl", c.base + "/files/icon-notice", "linkUrl", c.base + "/mobile/other/playing.html"));
        r("/front/appshow/get_list.do", c -> Arrays.asList(
                m("iconUrl", c.base + "/files/icon-recharge", "iconDes", "充值", "badge", 0, "url", "wwc://app/wwc/recharge"),
                m("iconUrl", c.base + "/files/icon-withdraw", "iconDes", "提款", "badge", 0, "url", "wwc://app/wwc/withdraw"),
                m("iconUrl", c.base + "/files/icon-orders", "iconDes", "投注记录", "badge", 0, "url", "wwc://app/wwc/orders"),
                m("iconUrl", c.base + "/files/icon-rechargeRecord", "iconDes", "充值记录", "badge", 0, "url", "wwc://app/wwc/rechargeRecord"),
                m("iconUrl", c.base + "/files/icon-withdrawRecord", "iconDes", "提款记录", "badge", 0, "url", "wwc://app/wwc/withdrawRecord"),
                m("iconUrl", c.base + "/files/icon-accountDetail", "iconDes", "账户明细", "badge", 0, "url", "wwc://app/wwc/accountDetail"),
                m("iconUrl", c.base + "/files/icon-profitLoss", "iconDes", "个人盈亏", "badge", 0, "url", "wwc://app/wwc/profitLoss"),
                m("iconUrl", c.base + "/files/icon-messages", "iconDes", "站内信", "badge", 0, "url", "wwc://app/wwc/messages"),
                m("iconUrl", c.base + "/files/icon-securityCenter", "iconDes", "安全中心", "badge", 0, "url", "wwc://app/wwc/securityCenter"),
                m("iconUrl", c.base + "/files/icon-onlineService", "iconDes", "在线客服", "badge", 0, "url", "wwc://app/wwc/onlineService"),
                m("iconUrl", c.base + "/files/icon-playRules", "iconDes", "玩法规则", "badge", 0, "url", "wwc://app/wwc/playRules"),
                m("iconUrl", c.base + "/files/icon-aboutUs", "iconDes", "关于我们", "badge", 0, "url", "wwc://app/wwc/aboutUs")));
        r("/agent/generalize/register_options.do", c -> Arrays.asList(m("type", 0, "show", 1, "required", 0),
                m("type", 1, "show", 0, "required", 0), m("type", 2, "show", 1, "required", 0), m("type", 3, "show", 0, "required", 0),
                m("type", 4, "show", 0, "required", 0), m("type", 5, "show", 1, "required", 0)));
        r("/im/customer_service/customer_heartbeat.do", c -> {
            String common = notice, warn = warning, down = maintenance, link = notifyLink;
            // The maintenance entry is always present: code 0 when no maintenance text is set, 103
            // when one is; each entry's active time is one day after its first announcement.
            Map<String, Object> affiche = m("maintenance", m("code", down == null ? 0 : 103, "isLoca", 1, "activeTime", announced("maintenance", down) + DAY,
                    "content", down, "title", "系统维护"));
            if (common != null) affiche.put("common", m("code", 105, "createTime", announced("common", common), "activeTime", announced("common", common) + DAY, "content", common));
            if (warn != null) affiche.put("warn", m("code", 107, "createTime", announced("warn", warn), "content", warn));
            if (link != null) affiche.put("notify", m("notifyId", announced("notify", link), "imageUrl", c.base + "/files/icon-notify", "linkUrl", link, "award", ""));
            return new Raw(m("code", 0, "msg", "", "system_time", now(), "affiche", affiche));
        });

        // betting and orders
        r("/front/bet/betting.do", c -> {
            User u = c.user();
            // after is the number of consecutive periods each bet is repeated for, at least 1; all
            // sub-orders share one orderId and count up subId.
            int after = Math.max(1, c.integer("after", 1));
            if (c.arr == null || c.arr.size() == 0) throw new Biz(1103, "请选择号码");
            List<Order> made = new ArrayList<>();
            double total = 0;
            String orderId = id("B");
            int sub = 0;
            for (JsonElement e : c.arr) {
                JsonObject b = e.getAsJsonObject();
                Play p = plays.get(b.get("playId").getAsInt());
                if (p == null) throw new Biz(1102, "玩法不存在");
                Lot l = lots.get(p.lotteryId);
                long n = idx(l, now());
                // Each bet must name the current issue; a closed or future one refuses the whole
                // request.
                if (!issue(l, n).equals(b.get("issue").getAsString())) throw new Biz(1104, "第" + b.get("issue").getAsString() + "期已截止投注");
                String numbers = b.get("numbers").getAsString();
                int count = judge(p, l, numbers, null)[0];
                if (count == 0) throw new Biz(1103, "请选择号码");
                for (int k = 0; k < after; k++) {
                    Order o = new Order();
                    o.oid = ++seq;
                    o.orderId = orderId;
                    o.subId = ++sub;
                    o.user = u;
                    o.lottery = l;
                    o.play = p;
                    o.n = n + k;
                    o.issue = issue(l, n + k);
                    o.numbers = numbers;
                    o.count = count;
                    // unitFee arrives in fen: 200 gives 2 yuan per bet, so 5 picks cost 10.
                    o.unit = b.get("unitFee").getAsDouble() / 100;
                    // The rebate is a percent clamped to 0-9 and paid at once: a 10-yuan order
                    // with rebate 5 gets 0.5.
                    o.rebate = b.has("rebate") ? Math.min(9, Math.max(0, b.get("rebate").getAsDouble())) : 0;
                    o.total = Math.round(o.unit * count * 100) / 100.0;
                    o.betTime = now();
                    total += o.total;
                    made.add(o);
                }
            }
            // The balance is checked against the whole request before any order is stored, so a
            // short balance leaves nothing behind.
            pay(u, total);
            List<Object> out = new ArrayList<>();
            for (Order o : made) {
                orders.add(o);
                u.turnover += o.total;
                change(u, 3, -o.total, o.orderId, o.lottery.name + " 第" + o.issue + "期投注");
                if (o.rebate > 0) change(u, 6, Math.round(o.total * o.rebate) / 100.0, o.orderId, "投注返点");
                out.add(m("orderId", o.orderId, "subId", o.subId, "oid", o.oid));
            }
            return out;
        });
        r("/front/bet/log_list.do", c -> {
            User u = c.user();
            int status = c.integer("status", -1), lid = c.integer("lotteryId", -1);
            List<Object> out = new ArrayList<>();
            for (int i = orders.size() - 1; i >= 0; i--) {
                Order o = orders.get(i);
                if (o.user == u && (status == -1 || o.status == status) && (lid <= 0 || o.lottery.id == lid)) out.add(orderModel(o));
            }
            // Newest first, filtered by status and lottery when given, 20 per page.
            return page(out, c.integer("page", 1), 20);
        });
        r("/front/bet/log_detail.do", c -> {
            Order o = order(c, c.user());
            Map<String, Object> m = orderModel(o);
            m.put("luckNumber", o.luck);
            // The prize time is the end of the order's period, shown once settled; max(period, 1)
            // avoids a zero period for football.
            m.put("prizeTime", o.status == 2 || o.status == 3 ? time((o.n + 1) * Math.max(o.lottery.period, 1) - OFF) : "");
            m.put("prize", o.play == null ? 0 : o.play.max - (o.play.max - o.play.min) * o.rebate / 9);
            m.put("className", o.lottery.cls);
            m.put("methodName", o.play == null ? "football" : o.play.method);
            m.put("rebateFee", Math.round(o.total * o.rebate) / 100.0);
            m.put("details", Arrays.asList(m("log", o.numbers, "fee", Math.round(o.total * 100), "win", o.win, "status", o.status)));
            return m;
        });
        r("/front/bet/log_detail_list.do", c -> {
            Order o = order(c, c.user());
            return c.integer("phase", 1) > 1 ? new ArrayList<>() : Arrays.asList(m("log", o.numbers, "fee", Math.round(o.total * 100), "win", o.win, "status", o.status));
        });
        r("/front/bet/repeal.do", c -> {
            User u = c.user();
            Order o = order(c, u);
            // Only pending lottery orders whose period has not closed can be cancelled; the stake
            // comes back as type 5 and the rebate paid for it is taken back.
            if (o.status != 1 || o.lottery.id == FOOTBALL || o.n < idx(o.lottery, now())) throw new Biz(1302, "该注单不能撤单");
            o.status = 10;
            change(u, 5, o.total, o.orderId, o.lottery.name + " 第" + o.issue + "期撤单");
            if (o.rebate > 0) change(u, 6, -Math.round(o.total * o.rebate) / 100.0, o.orderId, "撤单扣回返点");
            return null;
        });

        // money
        r("/front/recharge/get_deposit_list.do", c -> {
            // A fixed list of deposit ways; user() only demands a logged-in session.
            c.user();
            Map<String, Object> bank = m("id", 1, "title", "工商银行", "payerName", "", "text", "转账后请填写存款人姓名", "minAmount", 10, "maxAmount", 50000,
                    "receiveBank", "工商银行", "receiveAccount", "6222000000001234", "bankAccount", "6222000000001234",
                    "receiveName", "平台收款", "bankAddress", "北京分行", "payType", "OFFLINE");
            Map<String, Object> ali = m("id", 2, "title", "支付宝扫码", "text", "跳转第三方支付", "minAmount", 10, "maxAmount", 5000, "payType", "ONLINE", "address", c.base + "/files/icon-qr", "thirdCode", "alipay", "thirdMode", "h5");
            Map<String, Object> aliQr = m("id", 3, "title", "支付宝转账", "payerName", "支付宝姓名", "text", "扫码转账后填写支付宝姓名", "minAmount", 10, "maxAmount", 5000,
                    "payType", "OFFLINE", "address", c.base + "/files/icon-alipayqr", "receiveAccount", "pay@example.com", "receiveName", "平台收款");
            Map<String, Object> wxQr = m("id", 4, "title", "微信转账", "payerName", "微信昵称", "text", "扫码转账后填写微信昵称", "minAmount", 10, "maxAmount", 5000,
                    "payType", "OFFLINE", "address", c.base + "/files/icon-wechatqr", "receiveName", "平台收款");
            return Arrays.asList(m("title", "银行转账", "type", "bank", "payways", Arrays.asList(bank)),
                    m("title", "支付宝", "type", "alipay", "payways", Arrays.asList(ali)),
                    m("title", "支付宝转账", "type", "alipay", "payways", Arrays.asList(aliQr)),
                    m("title", "微信支付", "type", "weChatPay", "payways", Arrays.asList(wxQr)));
        });
        Handler deposit = c -> {
            User u = c.user();
            double amount = c.number("amount", 0);
            if (amount < 10) throw new Biz(1201, "充值金额不能低于10元");
            // The record stays unpaid (status 0) and the balance is untouched; the path picks
            // platform and type: common 2, preOrder 3, otherwise third party 1.
            Map<String, Object> rec = m("orderId", id("R"), "status", 0, "amount", String.valueOf(amount), "applyTime", time(now()), "processedTimestamp", 0,
                    "paymentPlatform", c.path.contains("common") ? "银行转账" : c.path.contains("preOrder") ? "扫码转账" : "第三方支付", "depositor", c.string("depositor", "depositName") == null ? u.account : c.string("depositor", "depositName"),
                    "type", c.path.contains("common") ? 2 : c.path.contains("preOrder") ? 3 : 1, "userId", u.id); // as MoneyRecordItemActivity reads them
            recharges.add(0, rec);
            // The third-party form answers with a page URL rather than order details.
            if (c.path.contains("third")) return c.base + "/mobile/other/bankList.html?orderId=" + rec.get("orderId") + "&amount=" + amount;
            return m("orderId", rec.get("orderId"), "amount", amount, "status", 0, "payee", "平台收款", "receiveBank", "工商银行",
                    "receiveAccount", "6222000000001234", "bankAccount", "6222000000001234", "depositor", rec.get("depositor"), "applyTime", rec.get("applyTime"));
        };
        r("/front/recharge/deposit_common.do", deposit);
        r("/front/recharge/preOrder.do", deposit);
        r("/front/recharge/deposit_third.do", deposit);
        r("/account/manage/get_bankinfo.do", c -> {
            User u = c.user();
            if (u.bankAccount == null) throw new Biz(101, "请先绑定银行卡");
            return m("receivingBank", u.bank, "bankAccount", u.bankAccount, "payee", u.payee, "bankAddress", u.bankAddress);
        });
        Handler withdraw = c -> {
            User u = c.user();
            double amount = c.number("amount", 0);
            // Checks run in order: guest, bound card, fund password, minimum, balance; the amount
            // is taken at once and the record stays at status 0.
            if (u.guest) throw new Biz(1203, "试玩账号不能提款");
            if (u.bankAccount == null) throw new Biz(101, "请先绑定银行卡");
            if (u.pay == null || !u.pay.equals(c.string("payPassword"))) throw new Biz(1204, "资金密码错误");
            if (amount < 10) throw new Biz(1201, "提款金额不能低于10元");
            pay(u, amount);
            String id = id("W");
            change(u, 2, -amount, id, "提款申请");
            withdrawals.add(0, m("orderId", id, "status", 0, "amount", amount, "applyTime", time(now()), "processedTime", "", "bank", u.bank,
                    "collectionAccount", u.bankAccount, "payee", u.payee, "remark", "审核中", "userId", u.id));
            return null;
        };
        r("/capital/manage/withdrawal.do", withdraw);
        r("/account/manage/complete_bankinfo.do", c -> {
            // A request with an amount and no card number is a withdrawal and runs that handler
            // instead.
            if (c.string("bankAccount") == null && c.string("amount") != null) return withdraw.handle(c);
            User u = c.user();
            if (u.bankAccount != null) throw new Biz(1205, "已绑定银行卡");
            if (c.string("bankAccount") == null || c.string("payee") == null) throw new Biz(1206, "请填写完整的银行卡信息");
            if (u.pay != null && !u.pay.equals(c.string("payPassword"))) throw new Biz(1204, "资金密码错误");
            u.bankAccount = c.string("bankAccount");
            u.bank = c.string("receivingBank");
            u.payee = c.string("payee");
            u.bankAddress = c.string("bankAddress");
            // The first binding also sets the fund password when none exists yet.
            if (u.pay == null) u.pay = c.string("payPassword");
            return null;
        });
        r("/capital/manage/get_bet_num.do", c -> {
            User u = c.user();
            return m("betNumNeed", 0, "betNumCurrent", u.turnover, "miniMum", 10);
        });
        r("/capital/manage/recharge_log_list.do", c -> mine(c, recharges));
        r("/capital/manage/withdrawal_log_list.do", c -> mine(c, withdrawals));
        r("/capital/manage/change_log.do", c -> {
            User u = c.user();
            int type = c.integer("type", -1);
            List<Object> out = new ArrayList<>();
            for (Map<String, Object> ch : changes) if (ch.get("userId").equals(u.id) && (type == -1 || ch.get("type").equals(type))) out.add(ch);
            return page(out, c.integer("page", 1), 20);
        });
        r("/front/homepage/get_account_type_config.do", c -> Arrays.asList(m("1", "充值"), m("2", "提款"), m("3", "投注"), m("4", "派奖"),
                m("5", "撤单"), m("6", "返点"), m("22", "红包"), m("30", "活动")));
        r("/front/personal_center/get_profit.do", c -> {
            User u = c.user();
            // begin and end are epoch milliseconds and default to all time.
            long begin = (long) c.number("begin", 0), end = (long) c.number("end", Long.MAX_VALUE);
            // Indexed by change type, so 31 slots cover types up to 30.
            double[] sum = new double[31];
            for (Map<String, Object> ch : changes) {
                long t = (Long) ch.get("changedTimestamp");
                if (ch.get("userId").equals(u.id) && t >= begin && t <= end) sum[(Integer) ch.get("type")] += (Double) ch.get("variableAmount");
            }
            // Bets are stored negative and cancellations positive, so a 10 bet, nothing cancelled,
            // a 19.5 payout and a 0.5 rebate give a profit of 10.
            double profit = sum[4] + sum[6] + sum[3] + sum[5];
            return m("profitMoney", Math.round(profit * 100) / 100.0, "calculation", "盈亏 = 中奖 + 返点 - 投注(扣除撤单)",
                    "list", Arrays.asList(m("type", 1, "name", "充值", "title", "充值", "amount", String.valueOf(sum[1])),
                            m("type", 2, "name", "提款", "title", "提款", "amount", String.valueOf(0.0 - sum[2])),
                            m("type", 3, "name", "投注", "title", "投注", "amount", String.valueOf(-(sum[3] + sum[5]))),
                            m("type", 4, "name", "中奖", "title", "中奖", "amount", String.valueOf(sum[4])),
                            m("type", 22, "name", "红包", "title", "红包", "amount", String.valueOf(sum[22]))));
        });

        // account
        r("/account/manage/reset_password.do", c -> {
            User u = c.user();
            // The new login password arrives in the payPassword parameter.
            if (!u.pwd.equals(c.string("password"))) throw new Biz(1207, "原密码错误");
            if (String.valueOf(c.string("payPassword")).length() < 6) throw new Biz(1002, "密码至少6位");
            u.pwd = c.string("payPassword");
            return null;
        });
        r("/account/manage/set_paypassword.do", c -> {
            User u = c.user();
            // The first fund password needs no old one; later changes must give the current one as
            // password.
            if (u.pay != null && !u.pay.equals(c.string("password"))) throw new Biz(1204, "原资金密码错误");
            if (String.valueOf(c.string("payPassword")).length() < 6) throw new Biz(1002, "密码至少6位");
            u.pay = c.string("payPassword");
            return null;
        });
        r("/front/personal_center/get_avatar.do", c -> {
            List<String> out = new ArrayList<>();
            for (int i = 0; i < 8; i++) out.add(c.base + "/files/avatar-" + i);
            return out;
        });
        r("/front/personal_center/update.do", c -> {
            User u = c.user();
            if (c.string("avatar") != null) u.avatar = c.integer("avatar", 0);
            if (c.string("realName", "username") != null) u.realName = c.string("realName", "username");
            if (c.string("phone") != null) u.phone = c.string("phone");
            if (c.string("qq", "QQ") != null) u.qq = c.string("qq", "QQ");
            if (c.string("email") != null) u.email = c.string("email");
            if (c.string("wechat") != null) u.wechat = c.string("wechat");
            return null;
        });
        r("/message_service/personal_message.do", c -> {
            User u = c.user();
            List<Map<String, Object>> msgs = new ArrayList<>(u.messages);
            Collections.reverse(msgs);
            // Newest first, page_rows per page, 10 by default.
            return page(msgs, c.integer("page", 1), c.integer("page_rows", 10));
        });

        // chat on the platform host
        r("/chat_room/access_token.do", c -> {
            // The token speaks as the identity chosen earlier for this session if it still belongs
            // to this account, otherwise as the login account.
            User u = c.user();
            String t = UUID.randomUUID().toString().replace("-", "");
            User as = chosen.get(c.sid());
            tokens.put(t, as != null && identities(u).contains(as) ? as : u);
            return t;
        });
        r("/chat_room/getnewaccess.do", c -> {
            // Accepts either a known access token or a logged-in session to decide whose
            // identities may be chosen.
            User u = tokens.get(String.valueOf(c.string("accessToken")));
            if (u == null) u = c.user();
            User as = u;
            // An openid must be one of that account's identities; the choice is remembered for the
            // session, so later access_token calls use it too.
            if (c.string("openid") != null) {
                as = null;
                for (User i : identities(u)) if (i.openid.equals(c.string("openid"))) as = i;
                if (as == null) throw new Biz(1403, "没有该身份");
            }
            chosen.put(c.sid(), as);
            String t = UUID.randomUUID().toString().replace("-", "");
            tokens.put(t, as);
            return t;
        });
        r("/chat_room/update_nickname.do", c -> {
            User u = c.user();
            String nick = c.string("nickname");
            // 1 to 12 chars, counted in UTF-16 units, and not in use by another account.
            if (nick == null || nick.trim().isEmpty() || nick.length() > 12) throw new Biz(1404, "昵称须为1-12个字符");
            for (User o : accounts.values()) if (o != u && nick.equals(o.nick)) throw new Biz(1405, "昵称已被使用");
            u.nick = nick;
            return null;
        });
        r("/chat_room/update_member_push.do", c -> {
            User u = c.user();
            u.push = c.integer("pushSwitch", 1);
            return String.valueOf(u.push);
        });
        r("/chat_room/red_packet.do", c -> {
            User u = c.user();
            int total = c.integer("total", 0), number = c.integer("number", 0);
            String type = String.valueOf(c.string("type"));
            if (u.guest) throw new Biz(1206, "试玩账号不能发红包");
            // The total is whole yuan and must give every share at least one fen: 1 yuan can be
            // split at most 100 ways.
            if (total < 1 || number < 1 || total * 100 < number) throw new Biz(1207, "红包金额或个数不正确");
            pay(u, total);
            Packet p = new Packet();
            p.rid = id("P");
            p.total = total;
            p.number = number;
            p.message = c.string("message") == null ? "恭喜发财，大吉大利" : c.string("message");
            p.theme = c.string("theme");
            p.type = type;
            p.sender = u;
            p.time = now();
            int left = total * 100;
            // Splits the total in fen: each share but the last is random up to about twice the
            // average of what is left, capped so every later share still gets a fen, and the last
            // takes the rest. 1 yuan in 2: the first is 1-99 fen.
            for (int i = number; i > 1; i--) {
                int max = left - (i - 1);
                int share = Math.max(1, Math.min(max, 1 + rnd.nextInt(Math.max(1, 2 * left / i))));
                p.shares.add(share / 100.0);
                left -= share;
            }
            p.shares.add(left / 100.0);
            Map<String, Object> bean = m("rid", p.rid, "total", total, "number", number, "message", p.message, "theme", p.theme, "hasDrawed", false);
            // For a private packet, roomId carries the receiver's openid and the packet reaches
            // them as a type 11 private message.
            if (type.equals("privateRedPacket")) {
                User to = user(c.string("roomId"));
                p.target = to.openid;
                JsonObject data = new JsonObject();
                data.addProperty("content", "[红包]");
                JsonObject att = new JsonObject();
                att.addProperty("type", 11);
                att.add("redPacket", gson.toJsonTree(bean));
                data.add("attachment", att);
                deliver(u, to, data, "privateRedPacket");
            } else {
                Room r = room(c.string("roomId"));
                if (type.equals("speciallyRedPacket")) need(u, 64);
                p.roomId = r.id;
                // Room packets map to frame types 6 common, 7 flaunt and 8 special (which needs
                // bit 64); an unknown type is refused before any money moves.
                int t = type.equals("flauntRedPacket") ? 7 : type.equals("speciallyRedPacket") ? 8 : 6;
                if (t == 6 && !type.equals("commonRedPacket")) throw new Biz(1208, "红包类型不正确");
                toRoom(r, frame(type, m("chatRoomId", r.id, "sender", role(u, null), "redPacket", bean, "type", t)), true);
            }
            // The total is taken after the packet is sent; the balance was already checked by pay
            // above.
            change(u, 22, -total, p.rid, "发红包");
            packets.put(p.rid, p);
            return m("rid", p.rid);
        });
        r("/chat_room/query_red_packet_received_status.do", c -> {
            User u = c.user();
            Packet p = packet(c.string("rid"));
            Double got = p.got.get(u.openid);
            // The taker's own amount is reported if they have one; otherwise packetState, which
            // may refund an expired packet.
            return m("status", got != null ? "received" : packetState(p), "luckyMoney", got == null ? 0 : got, "type", p.type);
        });
        r("/chat_room/receive_red_packet.do", c -> {
            User u = c.user();
            Packet p = packet(c.string("rid"));
            // A repeat claim returns the earlier amount rather than taking another share.
            if (p.got.containsKey(u.openid)) return m("status", "received", "luckyMoney", p.got.get(u.openid), "type", p.type);
            if (p.target != null && !p.target.equals(u.openid)) throw new Biz(1209, "这不是给您的红包");
            String state = packetState(p);
            if (!state.equals("unreceived")) return m("status", state, "luckyMoney", 0, "type", p.type);
            // Shares are handed out in the order they were split.
            double money = p.shares.remove(0);
            p.got.put(u.openid, money);
            change(u, 22, money, p.rid, "领红包");
            Map<String, Object> note = m("chatRoomId", p.roomId, "receiverNickname", u.nick, "senderNickname", p.sender.nick, "rid", p.rid);
            if (p.roomId != null) toRoom(room(p.roomId), frame("getRedPacketNotify", note), false); // a notice, not kept: the history reads messages with attachments
            else sendTo(p.sender, frame("getRedPacketNotify", note));
            return m("status", "success", "luckyMoney", money, "type", p.type);
        });
        r("/chat_room/get_red_packet_detail.do", c -> {
            User me = c.user();
            Packet p = packet(c.string("rid"));
            List<Object> list = new ArrayList<>();
            double sum = 0;
            for (Map.Entry<String, Double> e : p.got.entrySet()) {
                User r = byOpenid.get(e.getKey());
                sum += e.getValue();
                list.add(m("nickname", r.nick, "headImg", base + "/files/avatar-" + r.avatar, "luckyMoney", e.getValue(), "time", time(p.time)));
            }
            // Tips read like "已领取2/5个，共0.6/1元": shares taken out of the count, yuan taken out of
            // the total.
            String tips = "已领取" + p.got.size() + "/" + p.number + "个，共" + Math.round(sum * 100) / 100.0 + "/" + p.total + "元";
            return m("senderNickname", p.sender.nick, "senderHeadImg", base + "/files/avatar-" + p.sender.avatar, "total", p.total, "message", p.message,
                    "status", p.got.containsKey(me.openid) ? "received" : packetState(p), "tips", tips, "receivedDetail", tips,
                    "luckyMoney", p.got.getOrDefault(me.openid, 0.0), "receivedList", list);
        });
        r("/chat_room/share_order.do", c -> {
            User u = c.user();
            Room r = room(c.string("roomId"));
            Order o = order(c, u);
            // Type 10 goes out as a precisePlan frame, other types as shareOrder; both are kept in
            // the room history.
            int type = c.integer("type", 4);
            Map<String, Object> om = orderModel(o);
            om.put("type", type);
            om.put("unitFee", Math.round(o.unit * 100));
            toRoom(r, frame(type == 10 ? "precisePlan" : "shareOrder", m("chatRoomId", r.id, "type", type, "sender", role(u, null), "order", om)), true);
            return null;
        });
        r("/chat_room/today_score.do", c -> {
            User u = c.user();
            Room r = room(c.string("roomId"));
            long begin = (long) c.number("begin", 0), end = (long) c.number("end", Long.MAX_VALUE);
            double bet = 0, win = 0;
            // Cancelled orders are left out; begin and end are bet times in epoch milliseconds.
            for (Order o : orders)
                if (o.user == u && o.status != 10 && o.betTime >= begin && o.betTime <= end) {
                    bet += o.total;
                    win += o.win;
                }
            String record = gson.toJson(m("betFee", bet, "winFee", win, "profitFee", Math.round((win - bet) * 100) / 100.0, "type", c.string("type")));
            toRoom(r, frame("todayScore", m("chatRoomId", r.id, "type", 5, "sender", role(u, null), "record", record)), true);
            return null;
        });
        r("/chat_room/win_fee.do", c -> {
            // Ranks users by the sum of their winning orders, highest first; page is used as an
            // offset into that list, starting at 0.
            Map<User, Double> win = new LinkedHashMap<>();
            for (Order o : orders) if (o.win > 0) win.merge(o.user, o.win, Double::sum);
            List<Map.Entry<User, Double>> es = new ArrayList<>(win.entrySet());
            es.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<User, Double> e : es) out.add(m("nickname", e.getKey().nick, "headImg", base + "/files/avatar-" + e.getKey().avatar, "winFee", e.getValue()));
            int size = Math.max(1, c.integer("pageSize", 20));
            return slice(out, c.integer("page", 0), size);
        });

        // chat on the message host: access token in the path
        r("/room/list", c -> {
            User u = c.tokenUser();
            List<Object> out = new ArrayList<>();
            for (Room r : rooms.values()) if (!r.stopped.contains(u.openid)) out.add(roomInfo(r, u));
            return out;
        });
        r("/room/identity", c -> identities(c.tokenUser()).stream().map(this::account).collect(Collectors.toList()));
        r("/relation/manager", c -> {
            c.tokenUser();
            List<Object> out = new ArrayList<>();
            for (User p : accounts.values()) if (p.type == 2 || p.type == 3) out.add(account(p));
            return out;
        });
        r("/room/online", c -> {
            User me = c.tokenUser();
            List<Mem> on = online(room(c.string("roomId")).id);
            List<Object> roles = new ArrayList<>();
            for (Mem m : on) roles.add(role(m.u, me));
            return m("onlines", slice(roles, c.integer("offset", 0), c.integer("count", 20)), "number", on.size());
        });
        r("/room/records", c -> {
            c.tokenUser();
            Room r = room(c.string("roomId"));
            // An offset above 1e11 is read as a timestamp in milliseconds, anything else as a
            // messageId; 0 or less means from the newest.
            long before = (long) c.number("offset", 0);
            List<Map<String, Object>> older = new ArrayList<>();
            for (Map<String, Object> f : r.records)
                if (before <= 0 || (Long) f.get(before > 100000000000L ? "timestamp" : "messageId") < before) older.add(f);
            int count = c.integer("count", 20);
            // Returns the latest count frames before the offset, oldest first.
            return slice(older, older.size() - count, count);
        });
        r("/relation/detail", c -> {
            User me = c.tokenUser(), u = user(c.string("openid"));
            int fans = 0;
            for (User o : accounts.values()) if (o.follows.contains(u.openid)) fans++;
            // shutup and stop describe the member in the given room, and are false when no room is
            // given.
            Room r = c.string("roomId") == null ? null : rooms.get(c.string("roomId"));
            return m("member", role(u, me), "fansNumber", fans, "followNumber", u.follows.size(), "attention", me.follows.contains(u.openid),
                    "shutup", r != null && r.shut.contains(u.openid), "stop", r != null && r.stopped.contains(u.openid));
        });
        r("/room/blacklist", c -> slice(roles(room(c.string("roomId")).stopped, c.tokenUser()), c.integer("offset", 0), c.integer("count", 20)));
        r("/room/shutup_list", c -> slice(roles(room(c.string("roomId")).shut, c.tokenUser()), c.integer("offset", 0), c.integer("count", 20)));
        r("/relation/friend_list", c -> slice(roles(friends(c.tokenUser()), c.tokenUser()), c.integer("offset", 0), c.integer("count", 20)));
        r("/relation/follow_list", c -> slice(roles(c.tokenUser().follows, c.tokenUser()), c.integer("offset", 0), c.integer("count", 20)));
        r("/relation/follow", c -> {
            User me = c.tokenUser(), u = user(c.string("openid"));
            if (u == me) throw new Biz(1406, "不能关注自己");
            // Toggles: following someone already followed unfollows them.
            if (!me.follows.remove(u.openid)) me.follows.add(u.openid);
            return m("attention", me.follows.contains(u.openid));
        });
        r("/relation/delete", c -> {
            // Unfollows both ways, hides every chat with that member from my list and tells their
            // sockets about each chat.
            User me = c.tokenUser(), u = user(c.string("friendOpenid"));
            me.follows.remove(u.openid);
            u.follows.remove(me.openid);
            for (Chat ch : chats.values())
                if (other(ch, me).equals(u.openid)) {
                    ch.hidden.add(me.openid);
                    sendTo(u, frame("friendDeletedNotify", m("chatId", ch.id)));
                }
            return null;
        });
        r("/room/shutup", c -> moderate(c, 1, true));
        r("/room/release_shutup", c -> moderate(c, 1, false));
        r("/room/stop", c -> moderate(c, 4, true));
        r("/room/release_stop", c -> moderate(c, 4, false));
        r("/room/appPushSwitch", c -> {
            User u = c.tokenUser();
            u.roomPush.put(room(c.string("roomId")).id, c.integer("switchStatus", 1));
            return c.string("switchStatus");
        });
        r("/record/history/dialogue_list", c -> {
            User me = c.tokenUser();
            List<Map<String, Object>> out = new ArrayList<>();
            for (Chat ch : chats.values()) {
                if (ch.hidden.contains(me.openid) || !(ch.opener.equals(me.openid) || ch.partner.equals(me.openid))) continue;
                User o = byOpenid.get(other(ch, me));
                JsonObject last = ch.msgs.isEmpty() ? null : ch.msgs.get(ch.msgs.size() - 1);
                out.add(m("chatId", ch.id, "roomId", null, "sender", last == null ? me.openid : last.get("sender").getAsString(),
                        "receiver", last == null ? o.openid : last.get("receiver").getAsString(), "openId", o.openid,
                        "content", last == null ? "" : last.get("content").getAsString(), "timestamp", last == null ? 0L : last.get("timestamp").getAsLong(),
                        "attachment", last == null ? null : last.get("attachment"), "unread", ch.unread.getOrDefault(me.openid, 0)));
            }
            // Newest last message first; a chat without messages has timestamp 0 and sorts last.
            out.sort((a, b) -> Long.compare((Long) b.get("timestamp"), (Long) a.get("timestamp")));
            return slice(out, c.integer("offset", 0), c.integer("count", 20));
        });
        r("/record/history/private_dialogues", c -> {
            User me = c.tokenUser();
            Chat ch = chats.get(c.string("chatId"));
            if (ch == null || !(ch.opener.equals(me.openid) || ch.partner.equals(me.openid))) throw new Biz(1407, "会话不存在");
            // Reading a chat clears my unread count in it; messages come newest first.
            ch.unread.remove(me.openid);
            List<JsonObject> msgs = new ArrayList<>(ch.msgs);
            Collections.reverse(msgs);
            return slice(msgs, c.integer("offset", 0), c.integer("count", 20));
        });
        r("/record/history/delete", c -> {
            User me = c.tokenUser();
            Chat ch = chats.get(c.string("chatId"));
            if (ch == null) throw new Biz(1407, "会话不存在");
            ch.hidden.add(me.openid);
            ch.unread.remove(me.openid);
            return null;
        });
        r("/record/history/service_unread_record", c -> {
            User me = c.tokenUser(), from = byOpenid.get(String.valueOf(c.string("senderOpenid")));
            // A private chat screen opened without a chat id (from the planner list or a profile)
            // learns it here; customer-service chats are opened by /customer_service/init.
            if (from != null && from.type != 3)
                sendTo(me, frame("requestPrivateChatNotify", m("chatRoom", m("chatId", chat(me, from).id, "sender", me.openid, "receiver", from.openid),
                        "unreadList", new ArrayList<>())));
            return unread(me, c.string("senderOpenid"));
        });
        r("/relation/remarkFriend", c -> {
            User me = c.tokenUser();
            me.marks.put(user(c.string("friendOpenid")).openid, c.string("markName"));
            return null;
        });
        r("/customer_service/select", c -> {
            c.tokenUser();
            return m("scenes", Arrays.asList(m("name", "充值问题", "flag", "recharge"), m("name", "提款问题", "flag", "withdraw"), m("name", "其他问题", "flag", "other")),
                    "greeting", "您好，" + byOpenid.get(SERVICE).nick + "为您服务，请选择问题类型", "slogan", "7×24小时在线");
        });
        r("/customer_service/init", c -> {
            User me = c.tokenUser(), svc = byOpenid.get(SERVICE);
            Chat ch = chat(me, svc);
            // The chosen scene is kept on the chat and passed to the service account's sockets
            // with the chat request.
            ch.scene = c.string("scene");
            Map<String, Object> room = m("chatId", ch.id, "sender", me.openid, "receiver", svc.openid);
            List<JsonObject> un = new ArrayList<>();
            sendTo(svc, frame("requestPrivateChatNotify", m("chatRoom", room, "scene", ch.scene, "unreadList", un)));
            return room;
        });

        // football
        r("/front/football/match.do", c -> {
            List<Object> out = new ArrayList<>();
            // Only matches not yet started can be bet on.
            for (Match mt : matches) if ("notstarted".equals(status(mt))) out.add(matchModel(mt));
            return out;
        });
        r("/front/football/list.do", c -> {
            Set<String> issues = new HashSet<>();
            // The body may be a JSON array of issue dates; without one every match is listed.
            if (c.arr != null) for (JsonElement e : c.arr) issues.add(e.getAsString());
            List<Object> out = new ArrayList<>();
            for (Match mt : matches) if (issues.isEmpty() || issues.contains(issueOf(mt.kickoff))) out.add(matchModel(mt));
            return out;
        });
        r("/front/football/instant_score.do", c -> byDate(false));
        r("/front/football/match_results.do", c -> byDate(true));
        r("/front/bet/football.do", c -> {
            User u = c.user();
            JsonObject req = c.p;
            JsonArray methods = req.getAsJsonArray("methods");
            if (methods == null || methods.size() == 0) throw new Biz(1103, "请选择比赛");
            // A missing passMode counts every match as a single (footballCount adds size 1), and a
            // missing methodName shows as 竞彩.
            if (!req.has("passMode")) req.add("passMode", new JsonArray());
            if (!req.has("methodName")) req.addProperty("methodName", "竞彩");
            for (JsonElement e : methods) {
                Match mt = match(e.getAsJsonObject().get("key").getAsString());
                // Every chosen match must not have started, else the whole order is refused.
                if (!"notstarted".equals(status(mt))) throw new Biz(1104, mt.home + " VS " + mt.guest + " 已停止投注");
            }
            int count = footballCount(methods, req.getAsJsonArray("passMode"), null, null, null);
            Order o = new Order();
            o.oid = ++seq;
            o.orderId = id("F");
            o.subId = 1;
            o.user = u;
            o.lottery = lots.get(FOOTBALL);
            o.issue = issueOf(now());
            o.numbers = methods.toString();
            o.count = count;
            // unitFee is in fen and defaults to 200, i.e. 2 yuan per bet.
            o.unit = c.number("unitFee", 200) / 100;
            o.total = Math.round(o.unit * count * 100) / 100.0;
            o.betTime = now();
            // The parsed request is kept whole; settleFootball and the order routes read methods
            // and passMode from it.
            o.football = req;
            pay(u, o.total);
            orders.add(o);
            u.turnover += o.total;
            change(u, 3, -o.total, o.orderId, "竞彩足球投注");
            return o.orderId;
        });
        Handler fOrder = c -> {
            Order o = order(c, c.user());
            if (o.football == null) throw new Biz(1301, "注单不存在");
            List<Object> ms = new ArrayList<>();
            for (JsonElement e : o.football.getAsJsonArray("methods")) {
                Map<String, Object> mm = matchModel(match(e.getAsJsonObject().get("key").getAsString()));
                mm.put("method", e.getAsJsonObject().get("method").getAsString());
                mm.put("courage", e.getAsJsonObject().has("courage") && e.getAsJsonObject().get("courage").getAsBoolean());
                ms.add(mm);
            }
            Map<String, Object> om = orderModel(o);
            om.put("passMode", o.football.get("passMode"));
            om.put("methodName", o.football.get("methodName"));
            om.put("matches", ms);
            // out_order wraps the order as a single ticket with id orderId-1; order_detail returns
            // the order model with its matches.
            return c.path.contains("out_order") ? Arrays.asList(m("ticketId", o.orderId + "-1", "orderId", o.orderId, "content", ms,
                    "count", o.count, "fee", o.total, "status", o.status, "winFee", o.win)) : om;
        };
        r("/front/football/order_detail.do", fOrder);
        r("/front/football/out_order.do", fOrder);

        // files
        r("/upload/image", c -> {
            // The upload must be the multipart part named "file"; its content type comes from the
            // file_type parameter parse added.
            byte[] data = c.parts.get("file");
            if (data == null) return new Raw(m("code", 1501, "msg", "没有文件"));
            String id = store(data, c.string("file_type"));
            BufferedImage img = null;
            try {
                img = ImageIO.read(new ByteArrayInputStream(data));
            } catch (Exception ignored) {
            }
            // Width and height are 0 when the bytes are not an image ImageIO can read; both URLs
            // point at the same stored file.
            int w = img == null ? 0 : img.getWidth(), h = img == null ? 0 : img.getHeight();
            String u = c.base + "/files/" + id;
            return new Raw(m("code", 0, "msg", "", "data", m("bigUrl", u, "bigWidth", w, "bigHeight", h, "smallUrl", u, "smallWidth", w, "smallHeight", h)));
        });
        r("/upload/voice", c -> {
            byte[] data = c.parts.get("file");
            if (data == null) return new Raw(m("code", 1501, "msg", "没有文件"));
            // length is passed back as the client sent it.
            return new Raw(m("code", 0, "msg", "", "data", m("url", c.base + "/files/" + store(data, c.string("file_type")), "length", c.string("length"))));
        });
    }

    List<Object> mine(Ctx c, List<Map<String, Object>> list) {
        User u = c.user();
        int status = c.integer("status", -1);
        List<Object> out = new ArrayList<>();
        // Keeps the caller's entries, filtered by status when given, 20 per page.
        for (Map<String, Object> x : list) if (x.get("userId").equals(u.id) && (status == -1 || x.get("status").equals(status))) out.add(x);
        return page(out, c.integer("page", 1), 20);
    }

    Packet packet(String rid) {
        Packet p = packets.get(String.valueOf(rid));
        if (p == null) throw new Biz(1210, "红包不存在");
        return p;
    }

    /** A packet left over a day is expired and what is left goes back to the sender. */
    String packetState(Packet p) {
        // The first check after a day refunds what is left to the sender and empties the shares,
        // so the refund happens once; later calls just report expired.
        if (now() - p.time > DAY && !p.shares.isEmpty()) {
            double left = 0;
            for (double x : p.shares) left += x;
            p.shares.clear();
            p.expired = true;
            change(p.sender, 22, Math.round(left * 100) / 100.0, p.rid, "红包过期退回");
        }
        return p.expired ? "expired" : p.shares.isEmpty() ? "finished" : "unreceived";
    }

    Object moderate(Ctx c, int bit, boolean on) {
        User me = c.tokenUser(), u = user(c.string("openid"));
        Room r = room(c.string("roomId"));
        need(me, bit);
        // bit 1 works on the shut set and any other bit on the removed set; the route bit is also
        // the authority checked above.
        Set<String> set = bit == 1 ? r.shut : r.stopped;
        // Shutting up someone already shut up, or releasing someone not shut up, does nothing and
        // sends no notice.
        if (on ? !set.add(u.openid) : !set.remove(u.openid)) return null;
        String event = bit == 1 ? (on ? "memberShutup" : "memberReleaseShutup") : (on ? "removeFromRoomNotify" : "releaseFromRoomNotify");
        sendTo(u, frame(event, m("chatRoomId", r.id, "openid", u.openid, "msg", bit == 1 ? (on ? "您已被禁言" : "您已被解除禁言") : (on ? "您已被移出房间" : "您已可以重新进入房间"))));
        // A removed member's sockets leave the room at once and the room is told.
        if (bit == 4 && on) for (Mem m : mems) if (m.u == u && m.rooms.remove(r.id)) leaveNotify(u, r);
        // A shut up or release is announced in the room as a kept dialogue of message type 111 or
        // 112.
        if (bit == 1) toRoom(r, frame("dialogue", m("chatRoomId", r.id, "content", on ? u.nick : u.nick + " 被解除禁言", "messageType", on ? 111 : 112,
                "attachment", m("type", on ? 111 : 112, "sender", role(me, null), "receiver", role(u, null)))), true);
        return null;
    }
}
