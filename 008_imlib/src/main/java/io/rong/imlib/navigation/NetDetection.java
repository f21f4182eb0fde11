/*
 * Checks whether the first configured navigation server can be reached over TCP and reports the
 * result through a callback. detectNavi runs its precondition checks and URL parsing on the
 * caller's thread, then detectWithUrl starts a worker thread. That thread resolves an IP with
 * getIp, tries a socket connect and reports success or failure. Each call reports to a non-null
 * callback exactly once, either onSuccess or onError. Failures found before the thread starts are
 * reported on the caller's thread, and all other results arrive on the worker thread.
 */
package io.rong.imlib.navigation;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.ConnectionService;
import io.rong.imlib.HttpDnsManager;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.NetUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.List;

public class NetDetection {
    /**
     * A null callback is allowed; the probe still runs but its outcome is simply dropped.
     */
    public static void detectNavi(
            final Context context,
            boolean checkConnStatus,
            final DetectionCallback callback) {
        // When checkConnStatus is true, detection goes ahead only while the connection status code
        // equals the CONNECTED code.
        if (!needDetect(context, checkConnStatus)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        String host = null;
        // Only the first navigation entry is probed; an empty list leaves host null and ends in
        // onError.
        List<String> sdkNaviList = NavigationClient.getInstance().getNaviUrlList();
        if (sdkNaviList.size() > 0) {
            host = sdkNaviList.get(0);
        }
        if (TextUtils.isEmpty(host)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        try {
            // A string without a scheme, such as a bare host name, makes the URL constructor
            // throw, which is reported as onError.
            URL url = new URL(host);
            detectWithUrl(context, url, callback);
        } catch (MalformedURLException e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    private static void detectWithUrl(
            final Context context, final URL url,  final DetectionCallback callback) {
        // A URL can parse yet have no host, for example a file URL, so this check is still needed.
        if (url == null || TextUtils.isEmpty(url.getHost())) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }
        // URL.getPort() returns -1 when the URL names no port; the probe then uses 443 for https
        // and 80 otherwise.
        final int finalPort = (url.getPort() > 0 ? url.getPort()
                : "https".equalsIgnoreCase(url.getProtocol()) ? 443 : 80);
        new Thread(
                        new Runnable() {
                            @Override
                            public void run() {
                                // Resolution runs inside the worker thread, so the DNS lookups
                                // stay off the caller's thread.
                                String ip = getIp(context, url);
                                if (TextUtils.isEmpty(ip)) {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    return;
                                }
                                boolean isIPv4Reachable = false;
                                // Connecting to the resolved IP literal means no system DNS lookup
                                // happens for the probe itself.
                                SocketAddress address = new InetSocketAddress(ip, finalPort);
                                Socket socket = new Socket();
                                try {
                                    // A refused connection or one not made within 3000 ms throws
                                    // IOException, and the server then counts as unreachable.
                                    socket.connect(address, 3000);
                                    if (socket.isConnected()) {
                                        isIPv4Reachable = true;
                                    }
                                } catch (IOException e) {
                                    isIPv4Reachable = false;
                                } finally {
                                    if (socket != null) {
                                        try {
                                            socket.close();
                                            socket = null;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                if (isIPv4Reachable) {
                                    String net = DeviceUtils.getNetworkType(context);
                                    if (callback != null) {
                                        callback.onSuccess(url.getHost(), ip, net);
                                    }
                                } else {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                }
                            }
                        })
                .start();
    }

    private static String getIp(Context context, URL url) {
        HashMap<String, String> ipMap =
                HttpDnsManager.getInstance().getHttpDnsIps(context, url.getHost());
        // An HTTP DNS result under "resolveIp" is preferred; when it is missing or empty, the
        // cached request IP for the host is used, and if that is empty too the caller reports
        // onError.
        String ip = ipMap.get("resolveIp");
        if (TextUtils.isEmpty(ip)) {
            ip = NavigationCacheHelper.queryRequestIP(url.getHost());
        }
        return ip;
    }

    private static boolean needDetect(Context context, boolean checkConnStatus) {
        // Uses the cached network-availability flag, not a fresh check, so a stale flag can skip
        // or allow detection.
        if (!NetUtils.getCacheNetworkAvailable(context)) {
            return false;
        }
        if (checkConnStatus) {
            int connectedCode = IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED.getValue();
            int currentCode = ConnectionService.getInstance().getCurrentConnectStatus().getValue();
            if (connectedCode != currentCode) {
                return false;
            }
        }
        return true;
    }

    /**
     * Implementations should expect calls from either the caller's thread or the background probe
     * thread.
     */
    public abstract static class DetectionCallback {
        public abstract void onSuccess(
                final String detectionUrl, final String remoteIP, final String networkType);

        public abstract void onError();
    }
}
