/*
 * Supplies a fixed set of server addresses kept as Base64 constants and decodes each one through
 * the inherited getUrlFromBase64 every time a getter runs. Nothing is cached or settable, so each
 * call returns new ServerAddressData objects.
 */
package io.rong.imlib.url;

import androidx.annotation.NonNull;

import io.rong.imlib.navigation.ServerAddressData;

import java.util.ArrayList;
import java.util.List;

public class PrivateUrlProfile extends AbstructUrlProfile {

    /**
     * All four constants hold the same encoded text, so the two navi entries, the log entry and
     * the stats entry all decode to one address.
     */
    private final String nav1UrlBase64 = "MTIwLjAuMC4x";

    private final String nav2UrlBase64 = "MTIwLjAuMC4x";

    private final String logUrlBase64 = "MTIwLjAuMC4x";

    private final String statsUrlBase64 = "MTIwLjAuMC4x";

    @NonNull
    @Override
    public List<ServerAddressData> getHumanNaviUrlList() {
        List<ServerAddressData> naviUrlList = new ArrayList<>();
        String nav1Url = getUrlFromBase64(nav1UrlBase64);
        String nav2Url = getUrlFromBase64(nav2UrlBase64);
        // The two navi entries share their address and differ only in the third argument: -1 for
        // the first and -2 for the second.
        ServerAddressData serverAddressData1 = new ServerAddressData(nav1Url, 11, -1);
        ServerAddressData serverAddressData2 = new ServerAddressData(nav2Url, 11, -2);
        naviUrlList.add(serverAddressData1);
        naviUrlList.add(serverAddressData2);
        return naviUrlList;
    }

    @NonNull
    @Override
    public ServerAddressData getHumanLogUrl() {
        String logUrl = getUrlFromBase64(logUrlBase64);
        ServerAddressData serverAddressData = new ServerAddressData(logUrl, 11, -1);
        return serverAddressData;
    }

    @NonNull
    @Override
    public ServerAddressData getHumanStatsUrl() {
        String statsUrl = getUrlFromBase64(statsUrlBase64);
        ServerAddressData serverAddressData = new ServerAddressData(statsUrl, 11, -1);
        return serverAddressData;
    }
}
