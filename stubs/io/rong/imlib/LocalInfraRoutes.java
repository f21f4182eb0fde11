package io.rong.imlib;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the navigation, statistics and log servers, as routes of the LocalServer. The
 * navigation answer is the app's settings held here (flags, log policy) plus this server's own
 * address for logs, statistics and files; statistics posts and uploaded logs are recorded per
 * app key.
 */
public final class LocalInfraRoutes {
    private static final Map<String, JSONObject> SETTINGS = new ConcurrentHashMap<>();
    private static final Map<String, List<Map<String, String>>> STATISTICS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> LOGS = new ConcurrentHashMap<>();

    private LocalInfraRoutes() {}

    static void register(LocalServer server) {
        server.route("/navi.json", exchange -> navigation(server, exchange));
        server.route("/v2/navi.json", exchange -> navigation(server, exchange));
        server.route("/active.json", LocalInfraRoutes::statistics);
        server.route("/log", LocalInfraRoutes::log);
    }

    /**
     * Sets a field of the app's navigation answer: a 0/1 flag (kvStorage, joinMChrm, chatroomMsg,
     * privateCloud), the logPolicy {level, itv, times}, slowTaskTracker, the AI server "aiAddr", or
     * the file platforms "media" [{type, host, order}] (by default this server, as QI_NIU).
     */
    public static void setNavigation(String appKey, String key, Object value) {
        try {
            settingsOf(appKey).put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The statistics posts received for the app, each as its form fields. */
    public static List<Map<String, String>> statisticsPosts(String appKey) {
        return STATISTICS.computeIfAbsent(appKey, k -> new CopyOnWriteArrayList<>());
    }

    /** The log files uploaded for the app, as text. */
    public static List<String> uploadedLogs(String appKey) {
        return LOGS.computeIfAbsent(appKey, k -> new CopyOnWriteArrayList<>());
    }

    private static JSONObject settingsOf(String appKey) {
        return SETTINGS.computeIfAbsent(appKey, k -> new JSONObject());
    }

    private static void navigation(LocalServer server, HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8));
        String appKey = form.get("appId");
        String userId = appKey == null ? null : NativeObject.userIdOfToken(appKey, form.get("token"));
        if (userId == null) {
            LocalServer.respond(exchange, 401, "{\"code\":401}");
            return;
        }
        try {
            JSONObject reply = new JSONObject(settingsOf(appKey).toString());
            JSONArray own = new JSONArray().put(new JSONObject()
                    .put("addr", server.getAddress()).put("protocol", 11).put("weight", 100));
            if (!reply.has("media")) {
                reply.put("media", new JSONArray().put(new JSONObject()
                        .put("type", "QI_NIU").put("host", server.getAddress()).put("order", "0")));
            }
            reply.put("code", 200).put("userId", userId).put("stats", own)
                    .put("log", new JSONArray().put(new JSONObject(own.getJSONObject(0).toString())
                            .put("addr", server.getAddress() + "/log")));
            LocalServer.respond(exchange, 200, reply.toString());
        } catch (JSONException e) {
            LocalServer.respond(exchange, 500, "");
        }
    }

    private static void statistics(HttpExchange exchange) throws IOException {
        Map<String, String> form = parse(new String(LocalServer.readBody(exchange), StandardCharsets.UTF_8));
        if (form.get("appKey") == null || form.get("deviceId") == null) {
            LocalServer.respond(exchange, 400, "{\"code\":400}");
            return;
        }
        statisticsPosts(form.get("appKey")).add(form);
        LocalServer.respond(exchange, 200, "{\"code\":200}");
    }

    private static void log(HttpExchange exchange) throws IOException {
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String appKey = query.get("appkey");
        if (appKey == null || query.get("userId") == null) {
            LocalServer.respond(exchange, 400, "");
            return;
        }
        byte[] body = LocalServer.readBody(exchange);
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            uploadedLogs(appKey).add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        JSONObject policy = settingsOf(appKey).optJSONObject("logPolicy");
        int itv = policy == null ? 0 : policy.optInt("itv");
        int level = policy == null ? 0 : policy.optInt("level");
        LocalServer.respond(exchange, 200, "{\"nextTime\":" + itv + ",\"level\":" + level
                + ",\"logSwitch\":" + (policy == null ? 0 : 1) + "}");
    }

    private static Map<String, String> parse(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return fields;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
