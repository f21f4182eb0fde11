/*
 * Builds the request headers for the navigation lookup, and holds the lookup hosts, path suffix
 * and separators that NavigationDataHolder uses. adapterV2Connection adds an app-key header and a
 * negotiate header only when the navigation suffix starts with the v2 path. The negotiate value is
 * assembled from NegotiateHeader entries, and the connection entry's value is replaced by the
 * connection types from getConnTypes. Whether the RTC library classes are on the classpath is
 * probed once by class lookup and cached in a static field; that result decides whether the RTC
 * entry is added.
 */
package io.rong.imlib.navigation;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

public class NavigationConstant {

    /**
     * Null until the first useRTCLib call; after that it caches the class-lookup result so later
     * calls skip the probe.
     */
    private static Boolean useRTCLib;

    /*package*/ static final String NAVIGATION_HTTPS_URL = "https://nav.cn.ronghub.com/";
    /*package*/ static final String NAVIGATION_HTTP_URL = "http://nav.cn.ronghub.com/";
    /*package*/ static final String NAVIGATION_2_HTTPS_URL = "https://nav2-cn.ronghub.com/";
    /*package*/ static final String NAVIGATION_2_HTTP_URL = "http://nav2-cn.ronghub.com/";

    /*package*/ static final String NAVI_IN_TOKEN_SPLIT_SYMBOL = "@";
    /*package*/ static final String NAVI_SPLIT_SYMBOL = ";";

    private static final String NAVI_SPLITS_SYMBOL = ",";
    private static final String NAVI_QUERY_SYMBOL = "?";
    private static final String NAVI_EQUALS_SYMBOL = "=";

    private static final String NAVI_SUFFIX = "navi.json";
    private static final String NAVI_SUFFIX_V2 = "v2/navi.json";
    private static final String NAVI_SUFFIX_V2_QUERY_CLOUD = "cloud=";


    private static final String NAVI_HEADER_NEGOTIATE = "RC-Negotiate";
    private static final String NAVI_HEADER_APP_KEY = "RC-Appkey";

    private static final String RONG_RTC_MODULE_CLASS_NAME =
            "cn.rongcloud.rtc.RongRTCExtensionModule";
    private static final String RONG_RTC_ENGINE_IMPL_CLASS_NAME =
            "cn.rongcloud.rtc.engine.RTCEngineImpl";

    /*package*/ static String getNaviSuffix() {
        return NAVI_SUFFIX;
    }

    /*package*/ static void adapterV2Connection(HttpURLConnection conn, String appKey) {
        // The headers are added only on the v2 path, which userNaviV2 decides from the suffix that
        // getNaviSuffix returns.
        if (userNaviV2()) {
            addRCAppKey(conn, appKey);
            addRCNegotiate(conn);

        }
    }

    private static void addRCAppKey(HttpURLConnection conn, String appKey) {
        conn.setRequestProperty(NAVI_HEADER_APP_KEY, appKey);
    }

    /**
     * Produces name=value pairs joined by ';', for CONN, LOG and, if the RTC classes load, RTC, in
     * that order.
     */
    private static void addRCNegotiate(HttpURLConnection conn) {
        List<NegotiateHeader> headerList = new ArrayList<>();
        headerList.add(NegotiateHeader.CONN);
        headerList.add(NegotiateHeader.LOG);
        if (useRTCLib()) {
            headerList.add(NegotiateHeader.RTC);
        }
        StringBuilder sbNegotiate = new StringBuilder();
        for (NegotiateHeader header : headerList) {
            String value = header.getValue();
            // The connection entry's value is not its enum value but the list of connection types,
            // "1,2".
            if (header == NegotiateHeader.CONN) {
                value = getConnTypes();
            }
            sbNegotiate
                    .append(header.getName())
                    .append(NAVI_EQUALS_SYMBOL)
                    .append(value)
                    .append(NAVI_SPLIT_SYMBOL);
        }
        // The list always holds at least CONN and LOG, so the builder always ends with a ';' to
        // drop.
        sbNegotiate.deleteCharAt(sbNegotiate.length() - 1);

        conn.setRequestProperty(NAVI_HEADER_NEGOTIATE, sbNegotiate.toString());
    }

    private static String getConnTypes() {
        List<NegotiateConnectionType> connTypes = new ArrayList<>();
        connTypes.add(NegotiateConnectionType.CONN_RTMP);
        connTypes.add(NegotiateConnectionType.CONN_TLS);

        StringBuilder sbConnTypes = new StringBuilder();
        for (NegotiateConnectionType connType : connTypes) {
            sbConnTypes.append(connType.getType())
                    .append(NAVI_SPLITS_SYMBOL);
        }
        // CONN_RTMP and CONN_TLS append "1," then "2,"; dropping the last comma yields "1,2".
        sbConnTypes.deleteCharAt(sbConnTypes.length() - 1);
        return sbConnTypes.toString();
    }

    private static boolean useRTCLib() {
        if (useRTCLib != null) {
            return useRTCLib;
        }

        // Either class being loadable counts as the library being present.
        useRTCLib =
                classForName(RONG_RTC_MODULE_CLASS_NAME)
                        || classForName(RONG_RTC_ENGINE_IMPL_CLASS_NAME);
        return useRTCLib;
    }

    private static boolean classForName(String clzName) {
        boolean success;
        try {
            // When the class is found, Class.forName also initializes it. Only
            // ClassNotFoundException counts as absence; other errors propagate to the caller.
            Class.forName(clzName);
            success = true;
        } catch (ClassNotFoundException e) {
            success = false;
        }
        return success;
    }

    /*package*/ static boolean userNaviV2() {
        // Compares against the v2 path prefix, so the result depends only on what getNaviSuffix
        // returns.
        return getNaviSuffix().startsWith(NAVI_SUFFIX_V2);
    }
}
