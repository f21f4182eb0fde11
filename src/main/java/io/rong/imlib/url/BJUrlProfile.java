/*
 * Supplies this profile's fixed endpoints: two navigation servers, a log server, a stats server
 * and one cloud-config URL. Hosts are stored encoded and passed through the inherited
 * getUrlFromBase64 on every call. Each getter builds new objects, so callers can modify a returned
 * list without affecting later calls.
 */
package io.rong.imlib.url;

import androidx.annotation.NonNull;

import io.rong.imlib.navigation.ServerAddressData;

import java.util.ArrayList;
import java.util.List;

class BJUrlProfile extends AbstructUrlProfile {

    /**
     * These are encoded host constants. Each must stay valid input for getUrlFromBase64, and
     * editing one changes only the endpoint that reads it.
     */
    private final String nav1UrlBase64 = "ZHVhbHN0YWNrLW5hdi5yb25nLWVkZ2UuY29t";
    private final String nav2UrlBase64 = "bmF2LWIucm9uZy1lZGdlLmNvbQ==";
    private final String logUrlBase64 = "ZHVhbHN0YWNrLWNvbGxlY3Rpb24ucm9uZy1lZGdlLmNvbQ==";
    private final String statsUrlBase64 = "ZHVhbHN0YWNrLXN0YXRzLnJvbmctZWRnZS5jb20=";
    private final String cloudConfigUrl1Base64 = "ZHVhbHN0YWNrLWNsb3VkY29udHJvbC5yb25nLWVkZ2UuY29t";

    @NonNull
    @Override
    public List<ServerAddressData> getHumanNaviUrlList() {
        List<ServerAddressData> list = new ArrayList<>();
        String nav1 = getUrlFromBase64(nav1UrlBase64);
        String nav2 = getUrlFromBase64(nav2UrlBase64);

        // Both navigation entries take the second argument 11 and differ only in the third: -1 for
        // the first, -2 for the second. The list keeps nav1 first.
        ServerAddressData serverAddressData1 = new ServerAddressData(nav1, 11, -1);
        ServerAddressData serverAddressData2 = new ServerAddressData(nav2, 11, -2);
        list.add(serverAddressData1);
        list.add(serverAddressData2);

        return list;
    }

    @NonNull
    @Override
    public ServerAddressData getHumanLogUrl() {
        String server = getUrlFromBase64(logUrlBase64);
        // The log endpoint uses the same 11 and -1 arguments as the first navigation entry.
        ServerAddressData serverAddressData = new ServerAddressData(server, 11, -1);
        return serverAddressData;
    }

    @NonNull
    @Override
    public ServerAddressData getHumanStatsUrl() {
        String server = getUrlFromBase64(statsUrlBase64);
        // The stats endpoint is built the same way as the log endpoint, differing only in the host
        // constant.
        ServerAddressData serverAddressData = new ServerAddressData(server, 11, -1);
        return serverAddressData;
    }

    @NonNull
    @Override
    public List<String> getHumanCloudConfigUrlList() {
        // Cloud config comes back as plain strings rather than ServerAddressData, in a one-element
        // list.
        String url1 = getUrlFromBase64(cloudConfigUrl1Base64);
        List<String> list = new ArrayList<>();
        list.add(url1);
        return list;
    }

}
