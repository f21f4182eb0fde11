/*
 * Builds the navigation request path and the V2 request headers. getNaviSuffix picks the path from
 * the native client's V2 setting, and userNaviV2 derives the V2 decision back from that path.
 * adapterV2Connection then sets the app key and negotiate headers on the connection. The RTC entry
 * in the negotiate value depends on a class lookup that is cached in a static field.
 */
package io.rong.imlib.navigation;

import io.rong.imlib.NativeClient;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class NavigationConstant {
    private static final String RONG_RTC_MODULE_CLASS_NAME = "cn.rongcloud.rtc.RongRTCExtensionModule";
    private static final String RONG_RTC_ENGINE_IMPL_CLASS_NAME = "cn.rongcloud.rtc.engine.RTCEngineImpl";
    /**
     * Null until the first useRTCLib call, then holds the cached class lookup result for the life
     * of the process.
     */
    private static Boolean useRTCLib;

    public static final String NAVI_SUFFIX = "navi.json";

    public static final String NAVI_SUFFIX_V2 = "v2/navi.json";

    public static final String NAVI_SUFFIX_V2_QUERY_CLOUD = "cloud=";

    private static final String NAVI_HEADER_APP_KEY = "RC-Appkey";
    private static final String NAVI_HEADER_NEGOTIATE = "RC-Negotiate";
    static final String NAVI_SPLIT_SYMBOL = ";";
    private static final String NAVI_SPLITS_SYMBOL = ",";
    private static final String NAVI_EQUALS_SYMBOL = "=";
    static final String NAVI_IN_TOKEN_SPLIT_SYMBOL = "@";
    public static final String NAVI_QUERY_SYMBOL = "?";


    /**
     * 导航地址
     */
    public static String getNaviSuffix() {
        if (NativeClient.getInstance().isPrivateUseNaviV2()) {
            // Yields v2/navi.json?cloud=0, and userNaviV2 relies on this result starting with the
            // V2 suffix.
            return NAVI_SUFFIX_V2 + NAVI_QUERY_SYMBOL + NAVI_SUFFIX_V2_QUERY_CLOUD + "0";
        }
        return NAVI_SUFFIX;
    }

    /**
     * Request properties must be set before the connection connects; with the plain path the
     * connection is left untouched.
     */
    static void adapterV2Connection(HttpURLConnection conn, String appKey) {
        if (userNaviV2()) {
            addRCAppKey(conn, appKey);
            addRCNegotiate(conn);
        }
    }

    private static void addRCAppKey(HttpURLConnection conn, String appKey) {
        conn.setRequestProperty(NAVI_HEADER_APP_KEY, appKey);
    }

    private static void addRCNegotiate(HttpURLConnection conn) {
        List<NegotiateHeader> headerList = new ArrayList<>();
        headerList.add(NegotiateHeader.CONN);
        headerList.add(NegotiateHeader.LOG);
        if(useRTCLib()){
            headerList.add(NegotiateHeader.RTC);
        }
        StringBuilder sbNegotiate = new StringBuilder();
        String value;
        for (NegotiateHeader header : headerList) {
            value = header.getValue();
            if (header == NegotiateHeader.CONN) {
                value = getConnTypes();
            }
            sbNegotiate.append(header.getName()).append(NAVI_EQUALS_SYMBOL).append(value).append(NAVI_SPLIT_SYMBOL);
        }
        // CONN and LOG are always added, so the builder is never empty here and this drops only
        // the trailing semicolon; for example 'a=x;b=y;' becomes 'a=x;b=y', and then
        // ';iptype=v4,v6' is appended.
        sbNegotiate.deleteCharAt(sbNegotiate.length() - 1);
        sbNegotiate.append(NAVI_SPLIT_SYMBOL).append("iptype").append(NAVI_EQUALS_SYMBOL).append("v4,v6");
        conn.setRequestProperty(NAVI_HEADER_NEGOTIATE, sbNegotiate.toString());
    }

    private static String getConnTypes() {
        List<NegotiateConnectionType> connTypes = new ArrayList<>();
        connTypes.add(NegotiateConnectionType.CONN_RTMP);
        connTypes.add(NegotiateConnectionType.CONN_TLS);
        if (NegotiateConnectionType.canSupportQuic()) {
            connTypes.add(NegotiateConnectionType.CONN_QUIC);
        }
        StringBuilder sbConnTypes = new StringBuilder();
        for (NegotiateConnectionType connType : connTypes) {
            sbConnTypes.append(connType.getType()).append(NAVI_SPLITS_SYMBOL);
        }
        // At least two types are always added, so this only removes the final comma.
        sbConnTypes.deleteCharAt(sbConnTypes.length() - 1);
        return sbConnTypes.toString();
    }

    /**
     * 是否使用 RTC 库, 确保协商协议中带上 RTC 功能标识
     */
    private static boolean useRTCLib() {
        if (useRTCLib != null) {
            return useRTCLib;
        }
        // Either class being loadable counts as RTC present; the second lookup runs only if the
        // first fails.
        useRTCLib = classForName(RONG_RTC_MODULE_CLASS_NAME)
                || classForName(RONG_RTC_ENGINE_IMPL_CLASS_NAME);
        return useRTCLib;
    }

    private static boolean classForName(String clzName) {
        boolean success;
        try {
            Class.forName(clzName);
            success = true;
        } catch (ClassNotFoundException e) {
            success = false;
        }
        return success;
    }

    static boolean userNaviV2() {
        // True only in the V2 branch of getNaviSuffix, since the plain suffix navi.json does not
        // start with v2/.
        return getNaviSuffix().startsWith(NAVI_SUFFIX_V2);
    }
}
