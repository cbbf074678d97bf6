package com.torrora.android.sdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.torrora.android.sdk.network.ServerApi;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the SDK's game server, which cannot be had here: a plain HTTP server on 127.0.0.1
 * that keeps users, sessions, e-mailed codes, third-party bindings, orders and each user's
 * Facebook gift activities in memory and answers each endpoint from them with
 * {"result":true,"data":...} or {"result":false,"error":{"id":n,"message":"..."}}. start() points
 * ServerApi's server and server-list settings at it; an order is paid once a verify request
 * carries the store's transaction and receipt (or a purchased, signed Google Play purchase
 * whose developerPayload is the order number); an e-mailed code is not mailed but kept for the
 * run that asked for it (mailedCode). Each channel's login flags are set by setChannel and
 * answered by the system init call, with a plain recharge page that the server serves itself
 * (/recharge). An endpoint is one route(path, answer) line.
 */
public class SdkServer {
    /** Answers a request's form fields with the reply's data, or throws Refused. */
    public interface Endpoint {
        Object answer(Map<String, String> request) throws Exception;
    }

    /** A refused request: its error id and message go back to the client. */
    public static class Refused extends Exception {
        final int id;

        public Refused(int id, String message) {
            super(message);
            this.id = id;
        }
    }

    /** A user of the game; a guest has a device and no password. */
    static class User {
        String uid;
        String username;
        String password = "";
        String email = "";
        String migrationCode;
        int invited;                                   // friends invited on Facebook
        JSONObject role;                               // the game's last role report
        int onlineReports;
        final Set<String> fbDone = new HashSet<>();    // like and share activities done
        final Set<String> fbClaimed = new HashSet<>(); // activities whose gift is claimed
    }

    /** The game's Facebook gift activities: actId, type, title, description, friends to invite. */
    static final String[][] FB_ACTIVITIES = {
            {"1", "invite", "Invite a friend", "100 coins", "1"},
            {"2", "invite", "Invite 5 friends", "500 coins", "5"},
            {"3", "like", "Like our page", "A chest", "0"},
            {"4", "share", "Share the game", "200 coins", "0"}};

    public static final String AGREEMENT = "User agreement of the stand-in server.";
    public static final String NOTICE = "Notice of the stand-in server.";
    /** The login flags of a channel, named as ChannelConfig's fields; a channel not set has none on. */
    static final String[] LOGIN_FLAGS = {"hideAccountLogin", "thirdPartyEnabled", "naverEnabled",
            "facebookEnabled", "googleEnabled", "twitterEnabled", "lineEnabled"};
    /** The UI layout type the server tells the game to use. */
    public int layoutType = 1;

    private final HttpServer http;
    private final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Map<String, User> users = new HashMap<>();        // uid -> user
    private final Map<String, String> guests = new HashMap<>();     // device id -> uid
    private final Map<String, String> sessions = new HashMap<>();   // auth token -> uid
    private final Map<String, String> codes = new HashMap<>();      // e-mail -> code
    private final Map<String, String> bindings = new HashMap<>();   // openType:openId -> uid
    private final Map<String, JSONObject> orders = new HashMap<>(); // order no -> order
    private final Map<String, Set<String>> channels = new HashMap<>(); // channel code -> flags on
    private final Random random = new Random();

    private SdkServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.createContext("/recharge", this::rechargePage);

        route("/v1/user/registerVisitor", p -> {
            String uid = guests.get(p.get("deviceId"));
            if (uid == null) {
                User guest = newUser("", "");
                guest.username = "guest" + guest.uid;
                uid = guest.uid;
                guests.put(p.get("deviceId"), uid);
            }
            return login(users.get(uid));
        });
        route("/v1/user/ckRegVistor", p -> new JSONObject()
                .put("registered", guests.containsKey(p.get("deviceId"))));
        route("/v1/user/registerUser", p -> {
            if (named(p.get("username")) != null) {
                throw new Refused(2, "This account already exists.");
            }
            return login(newUser(p.get("username"), p.get("password")));
        });
        route("/v1/user/loginByName", p -> {
            User user = named(p.get("username"));
            if (user == null || user.password.isEmpty() || !user.password.equals(p.get("password"))) {
                throw new Refused(3, "Wrong account or password.");
            }
            return login(user);
        });
        route("/v1/user/autoLogin", p -> {
            String uid = sessions.get(p.get("authToken"));
            if (uid == null) {
                throw new Refused(4, "The login has expired. Please log in again.");
            }
            return login(users.get(uid));
        });
        route("/v1/user/userLoginByOtherSdk", p -> {
            String key = p.get("openType") + ":" + p.get("userOpenId");
            if (!bindings.containsKey(key)) {
                bindings.put(key, newUser(key, "").uid);
            }
            return login(users.get(bindings.get(key)));
        });
        route("/v1/user/sendCodeByEmail", p -> {
            codes.put(email(p), String.format("%06d", random.nextInt(1000000)));
            return new JSONObject().put("expires_in", "600");
        });
        route("/v1/user/findPassByEmail", p -> {
            User user = named(email(p));
            if (user == null) {
                throw new Refused(5, "No account uses this e-mail.");
            }
            useCode(p);
            user.password = p.get("newPassword");
            return login(user);
        });
        route("/v1/auth/bindMail", p -> {
            User user = caller(p);
            useCode(p);
            user.email = p.get("email");
            user.password = p.get("password");
            return login(user);
        });
        route("/v1/auth/viewMigCode", p -> new JSONObject().put("cdkey", caller(p).migrationCode));
        route("/v1/user/actCdKey", p -> {
            for (User u : users.values()) {
                if (u.migrationCode.equals(p.get("cdkey"))) {
                    return login(u);
                }
            }
            throw new Refused(7, "This code is not valid.");
        });
        route("/v1/user/getServerAgreement", p -> new JSONObject().put("agreement", AGREEMENT));
        route("/v1/system/getAgreement", p -> new JSONObject().put("agreement", AGREEMENT));
        route("/v1/auth/getAccountUrl", p -> new JSONObject()
                .put("url", url() + "/account?uid=" + caller(p).uid));
        facebookRoutes();
        serviceRoutes();
    }

    /** Starts a server with no users on a free port and points ServerApi at it. */
    public static SdkServer start() throws IOException {
        SdkServer server = new SdkServer();
        server.http.start();
        ServerApi.baseUrls = new String[]{server.url()};
        ServerApi.serverListUrl = server.url() + "/api/serverlist?host=";
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Sets the channel's login flags: those named (LOGIN_FLAGS) are on, the others off. */
    public synchronized void setChannel(String channelCode, String... flagsOn) {
        channels.put(channelCode, new HashSet<>(Arrays.asList(flagsOn)));
    }

    /** The last code "mailed" to the address, or null. */
    public synchronized String mailedCode(String email) {
        return codes.get(email);
    }

    public void route(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        Map<String, String> request = new HashMap<>();
        String form = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        if (exchange.getRequestURI().getRawQuery() != null) {
            form = exchange.getRequestURI().getRawQuery() + "&" + form;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length < 2 ? "" : URLDecoder.decode(kv[1], "UTF-8"));
        }
        Endpoint endpoint = endpoints.get(exchange.getRequestURI().getPath());
        String reply = "";
        int status = endpoint == null ? 404 : 200;
        try {
            if (endpoint != null) {
                reply = answer(endpoint, request).toString();
            }
        } catch (Exception e) {
            status = 500;
        }
        byte[] body = reply.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** The recharge page of the channel that the query names. */
    private void rechargePage(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String channel = query == null ? "" : query.replaceFirst("^channel=", "").replace("&", "&amp;").replace("<", "&lt;");
        byte[] body = ("<html><body><h1>Recharge</h1><p>Channel " + channel + "</p></body></html>")
                .getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(Endpoint endpoint, Map<String, String> request) throws Exception {
        try {
            return new JSONObject().put("result", true).put("data", endpoint.answer(request));
        } catch (Refused refused) {
            return new JSONObject().put("result", false).put("error",
                    new JSONObject().put("id", refused.id).put("message", refused.getMessage()));
        }
    }

    private User newUser(String username, String password) {
        User user = new User();
        user.uid = String.valueOf(10001 + users.size());
        user.username = username;
        user.password = password;
        user.migrationCode = UUID.randomUUID().toString().substring(0, 8);
        users.put(user.uid, user);
        return user;
    }

    private User named(String username) {
        for (User u : users.values()) {
            if (u.username.equals(username) || (!u.email.isEmpty() && u.email.equals(username))) {
                return u;
            }
        }
        return null;
    }

    /** The user the request's uid names, when its token is that user's session. */
    private User caller(Map<String, String> p) throws Refused {
        String uid = sessions.get(p.get("token"));
        if (uid == null || !uid.equals(p.get("uid"))) {
            throw new Refused(1, "Please log in first.");
        }
        return users.get(uid);
    }

    /** The request's e-mail; an empty one is refused. */
    private static String email(Map<String, String> p) throws Refused {
        if (p.get("email") == null || p.get("email").isEmpty()) {
            throw new Refused(16, "Please enter an e-mail.");
        }
        return p.get("email");
    }

    private void useCode(Map<String, String> p) throws Refused {
        String code = codes.get(p.get("email"));
        if (code == null || !code.equals(p.get("code"))) {
            throw new Refused(6, "The verification code is wrong.");
        }
        codes.remove(p.get("email"));
    }

    /** A new session for the user: the data of every login reply. */
    private JSONObject login(User user) throws Exception {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, user.uid);
        return new JSONObject().put("authToken", token).put("userData", userData(user));
    }

    /** The user centre, payments and the game's other calls. */
    private void serviceRoutes() {
        route("/v1/auth/getUserInfo", p -> userData(caller(p)));
        route("/v1/auth/userBindOtherSdk", p -> {
            User user = caller(p);
            String key = p.get("openType") + ":" + p.get("userOpenId");
            if (bindings.containsKey(key) && !bindings.get(key).equals(user.uid)) {
                throw new Refused(11, "This account is bound to another user.");
            }
            bindings.put(key, user.uid);
            return new JSONObject().put("uid", user.uid).put("openType", p.get("openType"))
                    .put("userOpenId", p.get("userOpenId")).put("otherAccountName", p.get("otherAccountName"));
        });
        route("/v1/auth/unBindOtherInfo", p -> {
            User user = caller(p);
            String key = p.get("openType") + ":" + p.get("userOpenId");
            if (!user.uid.equals(bindings.get(key))) {
                throw new Refused(12, "This account is not bound.");
            }
            bindings.remove(key);
            return new JSONObject().put("uid", user.uid).put("openType", p.get("openType"));
        });
        route("/v1/auth/changePassword", p -> {
            User user = caller(p);
            if (!user.password.equals(p.get("oldPassword"))) {
                throw new Refused(13, "The old password is wrong.");
            }
            user.password = p.get("newPassword");
            return userData(user);
        });
        route("/v1/auth/createOrder", p -> {
            String orderNo = "QG" + (100001 + orders.size());
            orders.put(orderNo, new JSONObject().put("orderNo", orderNo).put("uid", caller(p).uid)
                    .put("goodsId", p.get("goodsId")).put("productOrderNo", p.get("productOrderNo")).put("paid", false));
            return orders.get(orderNo);
        });
        route("/v1/user/postOnestoreVerify", p -> {
            JSONObject order = order(p.get("orderNo"));
            if (p.get("txid").isEmpty() || p.get("signdata").isEmpty()) {
                throw new Refused(15, "The purchase is not paid.");
            }
            return order.put("paid", true).put("txid", p.get("txid"));
        });
        route("/v1/user/postGooglePlayVerify", p -> {
            JSONObject purchase;
            try {
                purchase = new JSONObject(p.get("purchaseData"));
            } catch (JSONException e) {
                throw new Refused(15, "The purchase is not paid.");
            }
            JSONObject order = order(purchase.optString("developerPayload"));
            if (p.get("signature").isEmpty() || purchase.optInt("purchaseState", 1) != 0) {
                throw new Refused(15, "The purchase is not paid.");
            }
            return order.put("paid", true).put("txid", purchase.optString("orderId"));
        });
        route("/v1/system/init", p -> {
            JSONObject settings = new JSONObject().put("productCode", p.get("productCode"))
                    .put("channelCode", p.get("channelCode")).put("time", System.currentTimeMillis())
                    .put("rechargeUrl", url() + "/recharge?channel=" + URLEncoder.encode(p.get("channelCode"), "UTF-8"));
            for (String flag : LOGIN_FLAGS) {
                settings.put(flag, channels.getOrDefault(p.get("channelCode"), Set.of()).contains(flag));
            }
            return settings;
        });
        route("/v1/system/getNotice", p -> new JSONObject().put("notice", NOTICE));
        route("/v1/auth/setGameRoleInfo", p -> caller(p).role = new JSONObject().put("serverName", p.get("serverName"))
                .put("roleName", p.get("roleName")).put("roleLevel", p.get("roleLevel")));
        route("/v1/auth/userOnLine", p -> {
            User user = caller(p);
            return new JSONObject().put("uid", user.uid).put("reports", ++user.onlineReports);
        });
        route("/v1/auth/jianchaLayLx", p -> new JSONObject().put("uid", caller(p).uid).put("layoutType", layoutType));
        route("/api/serverlist", p -> new JSONObject().put("domains", new JSONArray().put(url() + "/"))
                .put("host", new String(Base64.getMimeDecoder().decode(p.get("host")), StandardCharsets.UTF_8)));
    }

    private JSONObject order(String orderNo) throws Refused {
        if (!orders.containsKey(orderNo)) {
            throw new Refused(14, "No such order.");
        }
        return orders.get(orderNo);
    }

    private void facebookRoutes() {
        route("/v1/auth/fbActInit", p -> fbActivities(caller(p)));
        route("/v1/auth/fbInviteEvent", p -> {
            User user = caller(p);
            user.invited += Integer.parseInt(p.get("totalUser"));
            return fbActivities(user);
        });
        route("/v1/auth/fbLikeEvent", p -> fbDone(p, "like", "edge.create".equals(p.get("edgeType"))));
        route("/v1/auth/fbShareEvent", p -> fbDone(p, "share", "1".equals(p.get("shareStatus"))));
        route("/v1/auth/fbUserClaimEvent", p -> {
            User user = caller(p);
            for (String[] act : FB_ACTIVITIES) {
                if (act[0].equals(p.get("actId"))) {
                    if (fbStatus(user, act) == 2) {
                        throw new Refused(9, "This gift is already claimed.");
                    } else if (fbStatus(user, act) == 0) {
                        throw new Refused(10, "Finish the task to claim this gift.");
                    }
                    user.fbClaimed.add(act[0]);
                    return fbActivities(user);
                }
            }
            throw new Refused(8, "No such activity.");
        });
    }

    /** The user's activity list: status 0 to do, 1 done and claimable, 2 claimed. */
    private JSONArray fbActivities(User user) throws Exception {
        JSONArray list = new JSONArray();
        for (String[] act : FB_ACTIVITIES) {
            list.put(new JSONObject().put("actId", act[0]).put("type", act[1]).put("title", act[2])
                    .put("description", act[3]).put("fbUrl", url() + "/fb/" + act[1])
                    .put("invitedCount", user.invited).put("inviteTarget", Integer.parseInt(act[4]))
                    .put("status", fbStatus(user, act)));
        }
        return list;
    }

    private int fbStatus(User user, String[] act) {
        if (user.fbClaimed.contains(act[0])) {
            return 2;
        }
        boolean done = act[1].equals("invite") ? user.invited >= Integer.parseInt(act[4]) : user.fbDone.contains(act[0]);
        return done ? 1 : 0;
    }

    /** Marks the activity of this type and page done when the report says it is done. */
    private JSONArray fbDone(Map<String, String> p, String type, boolean done) throws Exception {
        User user = caller(p);
        if (!(url() + "/fb/" + type).equals(p.get("fburl"))) {
            throw new Refused(8, "No such activity.");
        }
        for (String[] act : FB_ACTIVITIES) {
            if (done && act[1].equals(type)) {
                user.fbDone.add(act[0]);
            }
        }
        return fbActivities(user);
    }

    private JSONObject userData(User user) throws Exception {
        return new JSONObject().put("uid", user.uid).put("username", user.username).put("email", user.email);
    }
}
