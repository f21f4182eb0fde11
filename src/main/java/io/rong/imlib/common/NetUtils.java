package io.rong.imlib.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;

import io.rong.common.rlog.RLog;
import io.rong.imlib.RongCoreClient;
import io.rong.imlib.model.RCIMProxy;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Proxy;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/** Server addresses and HTTP connections. */
public class NetUtils {

    private static final String TAG = "NetUtils";
    private static final String SCHEME_SEPARATOR = "://";

    private NetUtils() {}

    /** Opens (does not connect) an HTTP or HTTPS connection to the URL, through the proxy set by setProxy if any. */
    public static HttpURLConnection createURLConnection(String url) throws IOException {
        RCIMProxy proxy = RongCoreClient.getInstance().getCurrentProxy();
        return (HttpURLConnection) (proxy == null ? new URL(url).openConnection() : new URL(url).openConnection(
                new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort()))));
    }

    /** Whether an address given without a scheme is reached over HTTPS. */
    public static boolean isHttpsEnable() {
        return true;
    }

    /**
     * Joins a server and a path with exactly one "/". A server without a scheme gets "https://"
     * or "http://" per {@link #isHttpsEnable()}; an explicit scheme is kept. When the server
     * already ends with the path it is returned as it is, so formatting twice changes nothing.
     * An empty path gives the server with one trailing "/". An empty server gives "".
     *
     * <p>Example: ("127.0.0.1:80", "a.json") gives "https://127.0.0.1:80/a.json";
     * ("http://h/", "") gives "http://h/".
     */
    public static String formatServerAddress(String server, String path) {
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(server.trim())) {
            return "";
        }
        String address = server.trim();
        if (!address.contains(SCHEME_SEPARATOR)) {
            address = (isHttpsEnable() ? "https" : "http") + SCHEME_SEPARATOR + address;
        }
        String tail = path == null ? "" : path.trim();
        while (tail.startsWith("/")) {
            tail = tail.substring(1);
        }
        while (address.endsWith("/")) {
            address = address.substring(0, address.length() - 1);
        }
        if (!tail.isEmpty() && address.endsWith("/" + tail)) {
            return address;
        }
        return address + "/" + tail;
    }

    /** True for an http or https URL with a host and, if given, a valid port. */
    public static boolean isLegalServer(String server) {
        if (TextUtils.isEmpty(server)) {
            return false;
        }
        try {
            URL url = new URL(server.trim());
            String protocol = url.getProtocol();
            int port = url.getPort();
            return ("http".equals(protocol) || "https".equals(protocol))
                    && !TextUtils.isEmpty(url.getHost())
                    && (port == -1 || (port > 0 && port <= 65535));
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /** Joins the addresses with the separator; "" for null or empty. */
    public static String serverListToString(List<String> servers, String separator) {
        if (servers == null || servers.isEmpty()) {
            return "";
        }
        return TextUtils.join(separator, servers);
    }

    /**
     * Splits the text at the separator (a plain string) and formats each non-empty entry with
     * {@link #formatServerAddress(String, String)} and the path.
     */
    public static List<String> serverStringToFormatList(String servers, String separator, String path) {
        List<String> list = new ArrayList<>();
        if (TextUtils.isEmpty(servers)) {
            return list;
        }
        for (String entry : servers.split(Pattern.quote(separator))) {
            String address = formatServerAddress(entry, path);
            if (!address.isEmpty()) {
                list.add(address);
            }
        }
        return list;
    }

    /** Whether the network is reachable now. */
    public static boolean getCacheNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (RuntimeException e) {
            RLog.e(TAG, "getCacheNetworkAvailable", e);
            return false;
        }
    }

    /** Whether the active network goes through a VPN. */
    public static boolean checkVPN(Context context) {
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return false;
        }
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            Network network = cm == null ? null : cm.getActiveNetwork();
            NetworkCapabilities caps = network == null ? null : cm.getNetworkCapabilities(network);
            return caps != null && caps.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
        } catch (RuntimeException e) {
            RLog.e(TAG, "checkVPN", e);
            return false;
        }
    }
}
