/*
 * Checks whether the first navigation server the SDK knows of can be reached over TCP, and reports
 * the result through a DetectionCallback. detectNavi filters out cases not worth probing, picks
 * the first navigation URL and passes it to detectWithUrl, which chooses the port and runs the
 * probe on the priority executor. There, getIp resolves the host through HttpDnsManager, falling
 * back to NavigationCacheHelper, and a socket connect decides between onSuccess and onError.
 * Failures found before the probe are reported on the caller's thread, probe results on an
 * executor thread; a null callback is allowed and receives nothing.
 */
package io.rong.imlib.navigation;

import android.content.Context;
import android.text.TextUtils;

import io.rong.imlib.ConnectionService;
import io.rong.imlib.HttpDnsManager;
import io.rong.imlib.IRongCoreListener;
import io.rong.imlib.RongCoreClientImpl;
import io.rong.imlib.common.DeviceUtils;
import io.rong.imlib.common.ExecutorFactory;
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
     * Receives the probe outcome; onSuccess gets the host name rather than the full URL, the
     * resolved IP, and the network type read at the moment of success.
     */
    public abstract static class DetectionCallback {
        public abstract void onSuccess(String url, String ip, String networkType);

        public abstract void onError();
    }

    /**
     * 以sdk提供的服务器地址为样例，组装Ip地址，检测连接状态；同时传入连接状态的校验，增加判断
     * <p>
     * {@link DetectionCallback}中返回url、ip、networkType参数，
     */
    public static void detectNavi(
            final Context context, final boolean checkConnStatus, final DetectionCallback callback) {
        if (!needDetect(context, checkConnStatus)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        String host = null;
        List<String> sdkNaviList = NavigationClient.getInstance().getNaviUrlList();
        // Only the first entry of the navigation list is probed; an empty list leaves host null,
        // which ends in onError below.
        if (sdkNaviList.size() > 0) {
            host = sdkNaviList.get(0);
        }

        if (TextUtils.isEmpty(host)) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        URL url;
        try {
            // A string that does not parse as a URL, for example one without a scheme, ends in
            // onError instead of a probe.
            url = new URL(host);
            detectWithUrl(context, url, callback);
        } catch (MalformedURLException e) {
            if (callback != null) {
                callback.onError();
            }
        }
    }

    /**
     * 以 url 组装Ip地址，检测连接状态
     * <p>
     * {@link DetectionCallback}中返回url、ip、networkType参数，
     */
    private static void detectWithUrl(
            final Context context, final URL url, final DetectionCallback callback) {
        if (url == null || TextUtils.isEmpty(url.getHost())) {
            if (callback != null) {
                callback.onError();
            }
            return;
        }

        // getPort() returns -1 when the URL has no explicit port. The scheme then decides the
        // port, so an https URL without a port is probed on 443 and others on 80.
        int port = "https".equalsIgnoreCase(url.getProtocol()) ? 443 : 80;
        if (url.getPort() > 0) {
            port = url.getPort();
        }

        // port is reassigned above, so the anonymous Runnable needs this unchanging copy to
        // capture it.
        final int finalPort = port;
        ExecutorFactory.getInstance()
                .PriorityExecutor()
                .execute(
                        new Runnable() {

                            @Override
                            public void run() {
                                // Resolution happens inside the task, so an empty result is
                                // reported on the executor thread and no socket is opened.
                                String ip = getIp(context, url);
                                if (TextUtils.isEmpty(ip)) {
                                    if (callback != null) {
                                        callback.onError();
                                    }
                                    return;
                                }
                                boolean isIPv4Reachable = false;
                                Socket socket = null;
                                SocketAddress endpointAddress =
                                        new InetSocketAddress(ip, finalPort);
                                try {
                                    socket = new Socket();
                                    // A connect that does not finish within 3000 ms throws
                                    // SocketTimeoutException, which is an IOException, so a slow
                                    // host counts as unreachable just like a refused one.
                                    socket.connect(endpointAddress, 3000);
                                    if (socket.isConnected()) {
                                        isIPv4Reachable = true;
                                    }
                                } catch (IOException e) {
                                    isIPv4Reachable = false;
                                } finally {
                                    // The socket is closed on every outcome; the probe only needs
                                    // the connection to open, and no data is exchanged.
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
                        });
    }

    /**
     * 获取IP地址
     *
     * @param context {@link Context}.
     * @param url {@link URL}.
     * @return 解析得到的IP地址
     */
    private static String getIp(Context context, URL url) {
        HashMap<String, Object> ipMap =
                HttpDnsManager.getInstance().getHttpDnsIps(context, url.getHost());
        // A map without a resolveIp entry gives null here, which TextUtils.isEmpty treats like an
        // empty string, so the lookup falls back to the cached request IP.
        String ip = (String) ipMap.get("resolveIp");
        if (TextUtils.isEmpty(ip)) {
            ip = NavigationCacheHelper.queryRequestIP(url.getHost());
        }
        return ip;
    }

    /**
     * 是否需要进行检测，注意过滤
     *
     * @param context {@link Context}
     * @param checkConnStatus 是否检测内部的连接状态
     * @return 是否需要检测
     */
    private static boolean needDetect(Context context, boolean checkConnStatus) {

        // Private SDK builds never probe, whatever the other conditions.
        if (RongCoreClientImpl.isPrivateSDK()) {
            return false;
        }

        // 网络不可用时不检测
        if (!NetUtils.getCacheNetworkAvailable(context)) {
            return false;
        }

        // With checkConnStatus set, any connection status whose value differs from CONNECTED's
        // skips detection; without it, only the private-SDK and network checks apply.
        if (checkConnStatus) {
            // 没有连接上服务器，不检测
            int connectedCode =
                    IRongCoreListener.ConnectionStatusListener.ConnectionStatus.CONNECTED
                            .getValue();
            int currentCode =
                    ConnectionService.getInstance().getCurrentConnectStatus().getValue();
            if (connectedCode != currentCode) {
                return false;
            }
        }

        return true;
    }
}
