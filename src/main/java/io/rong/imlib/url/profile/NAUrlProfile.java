/*
 * Supplies a built-in set of server addresses: two navi entries, one log entry and one stats
 * entry. Each is decoded from its Base64 constant by getUrlFromBase64 whenever a getter is called,
 * so every call builds new ServerAddressData objects and nothing is cached.
 */
package io.rong.imlib.url.profile;

import androidx.annotation.NonNull;

import io.rong.imlib.navigation.ServerAddressData;

import java.util.ArrayList;
import java.util.List;

public class NAUrlProfile extends AbstructUrlProfile {

    /**
     * Replacement values must stay valid Base64, or Base64.decode throws IllegalArgumentException
     * on the next getter call.
     */
    private final String nav1UrlBase64 = "bmF2LnVzLWxpZ2h0LWVkZ2UuY29t";

    private final String nav2UrlBase64 = "bmF2LWIudXMtbGlnaHQtZWRnZS5jb20=";

    private final String logUrlBase64 = "Y29sbGVjdGlvbi51cy1saWdodC1lZGdlLmNvbQ==";

    private final String statsUrlBase64 = "c3RhdHMudXMtbGlnaHQtZWRnZS5jb20=";

    @NonNull
    @Override
    public List<ServerAddressData> getHumanNaviUrlList() {
        List<ServerAddressData> naviUrlList = new ArrayList<>();
        String nav1Url = getUrlFromBase64(nav1UrlBase64);
        String nav2Url = getUrlFromBase64(nav2UrlBase64);
        // Both navi entries here pass -1 as the third argument, so the two differ only by address
        // and by their position in the list.
        ServerAddressData serverAddressData1 = new ServerAddressData(nav1Url, 11, -1);
        ServerAddressData serverAddressData2 = new ServerAddressData(nav2Url, 11, -1);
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
