package io.rong.imlib;

import android.content.Context;

import java.net.InetAddress;
import java.util.HashMap;

/**
 * Stand-in for the HTTP-DNS service, which can't be had: resolves with the system resolver.
 */
public class HttpDnsManager {
    private static final HttpDnsManager INSTANCE = new HttpDnsManager();

    public static HttpDnsManager getInstance() {
        return INSTANCE;
    }

    /** "resolveIp" holds the host's address; the map is empty when it does not resolve. */
    public HashMap<String, Object> getHttpDnsIps(Context context, String host) {
        HashMap<String, Object> result = new HashMap<>();
        try {
            result.put("resolveIp", InetAddress.getByName(host).getHostAddress());
        } catch (Exception e) {
            // unresolved: empty map
        }
        return result;
    }
}
