// Stand-in for the push servers (push navigation, token report, arrival and delivery reports),
// which cannot be had: the push routes of LocalServer.
package io.rong.imlib;

import com.sun.net.httpserver.HttpExchange;

import io.rong.imlib.common.SignatureUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The push server: checks each report's signature headers, decrypts its body with the key the
 * client builds (the app key's first 8 chars and the timestamp's last 8), and records it.
 */
public final class PushServer {
    /** Every token report accepted, as the decrypted JSON with its "appKey". */
    public static final List<JSONObject> TOKEN_REPORTS = new CopyOnWriteArrayList<>();
    /** Every arrival and delivery record accepted, as decrypted. */
    public static final List<JSONObject> ARRIVALS = new CopyOnWriteArrayList<>();
    /** App keys whose push is not enabled on the server: their token reports get code 10000. */
    public static final Set<String> APPS_WITHOUT_PUSH = ConcurrentHashMap.newKeySet();

    private PushServer() {}

    /** A route's work; a malformed body or reply answers 400. */
    private interface Route {
        void handle(HttpExchange exchange) throws IOException, JSONException;
    }

    private static void route(LocalServer server, String path, Route route) {
        server.route(path, exchange -> {
            try {
                route.handle(exchange);
            } catch (JSONException e) {
                LocalServer.respond(exchange, 400, "");
            }
        });
    }

    static void addRoutes(LocalServer server) {
        route(server, "/pushnavi.json", exchange -> {
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (isEmpty(query.get("appKey"))) {
                LocalServer.respond(exchange, 400, "");
                return;
            }
            LocalServer.respond(exchange, 200, new JSONObject().put("code", 200)
                    .put("servers", new JSONArray().put(server.getAddress())).toString());
        });
        route(server, "/setandroidpushtoken.json", exchange -> {
            String body = decrypt(exchange);
            if (body == null) {
                return;
            }
            JSONObject report = new JSONObject(body);
            String appKey = exchange.getRequestHeaders().getFirst("App-Key");
            JSONObject reply = new JSONObject();
            if (isEmpty(report.optString("deviceId")) || isEmpty(report.optString("pushType"))) {
                reply.put("code", 10001).put("msg", "deviceId and pushType are required");
            } else if (APPS_WITHOUT_PUSH.contains(appKey)) {
                reply.put("code", 10000).put("msg", "push is not enabled for " + appKey);
            } else {
                TOKEN_REPORTS.add(report.put("appKey", appKey));
                reply.put("code", 200).put("msg", "ok").put("pushType", finalType(report));
            }
            LocalServer.respond(exchange, 200, reply.toString());
        });
        route(server, "/pusharrived.json", exchange -> {
            String body = decrypt(exchange);
            if (body != null) {
                ARRIVALS.add(new JSONObject(body));
                LocalServer.respond(exchange, 200, "{\"code\":200}");
            }
        });
        route(server, "/pushdelivery.json", exchange -> {
            String body = decrypt(exchange);
            if (body != null) {
                JSONArray list = new JSONArray(body);
                for (int i = 0; i < list.length(); i++) {
                    ARRIVALS.add(list.getJSONObject(i));
                }
                LocalServer.respond(exchange, 200, "{\"code\":200}");
            }
        });
    }

    /** The first vendor channel listed that came with its token, else RONG. */
    private static String finalType(JSONObject report) {
        for (String type : report.optString("pushType").split("\\|")) {
            boolean google = type.equals("FCM") || type.equals("GCM");
            if (!type.equals("RONG") && !isEmpty(report.optString(google ? "fcmToken" : "token"))) {
                return type;
            }
        }
        return "RONG";
    }

    /** The decrypted body, or null after answering 403 (bad signature) or 400 (bad body). */
    private static String decrypt(HttpExchange exchange) throws IOException {
        String appKey = exchange.getRequestHeaders().getFirst("App-Key");
        String nonce = exchange.getRequestHeaders().getFirst("Nonce");
        String timestamp = exchange.getRequestHeaders().getFirst("Timestamp");
        String signature = exchange.getRequestHeaders().getFirst("Signature");
        byte[] body = LocalServer.readBody(exchange);
        if (isEmpty(appKey) || appKey.length() < 8 || isEmpty(nonce) || isEmpty(timestamp) || timestamp.length() < 8
                || !SignatureUtils.hexSHA1(new StringBuilder(appKey).reverse() + nonce + timestamp).equals(signature)) {
            LocalServer.respond(exchange, 403, "");
            return null;
        }
        try {
            byte[] key = (appKey.substring(0, 8) + timestamp.substring(timestamp.length() - 8)).getBytes(StandardCharsets.UTF_8);
            byte[] data = Base64.getDecoder().decode(new String(body, StandardCharsets.US_ASCII));
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(Arrays.copyOf(data, 16)));
            return new String(cipher.doFinal(data, 16, data.length - 16), StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LocalServer.respond(exchange, 400, "");
            return null;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }
}
