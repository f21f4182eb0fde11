/*
 * Holds server addresses that are set at runtime instead of built in, and turns the stored strings
 * into ServerAddressData each time a getter runs. The setters only replace fields, so each getter
 * call builds new objects from whatever was set last.
 */
package io.rong.imlib.url;

import androidx.annotation.NonNull;

import io.rong.imlib.navigation.ServerAddressData;

import java.util.ArrayList;
import java.util.List;

public class ManualProfile extends AbstructUrlProfile {

    /**
     * Starts empty, so the navi getter returns an empty list until a setter runs. A null passed to
     * setNaviUrlList is also treated as empty.
     */
    private List<String> naviUrlList = new ArrayList<String>();

    private String logUrl;

    private String statsUrl;

    @NonNull
    @Override
    public List<ServerAddressData> getHumanNaviUrlList() {
        if (null != naviUrlList && !naviUrlList.isEmpty()) {
            List<ServerAddressData> naviUrlList = new ArrayList<>();
            for (int i = 0; i < this.naviUrlList.size(); i++) {
                String nav = this.naviUrlList.get(i);
                // The third argument drops by one per entry, so a list of three strings gets 101,
                // 100 and 99 in list order.
                ServerAddressData serverAddressData1 = new ServerAddressData(nav, 11, 101 - i);
                naviUrlList.add(serverAddressData1);
            }
            return naviUrlList;
        } else {
            return new ArrayList<>();
        }
    }

    @NonNull
    @Override
    public ServerAddressData getHumanLogUrl() {
        if (null == logUrl) {
            // An unset address gives an entry with an empty string instead of null, which keeps
            // the NonNull contract.
            return new ServerAddressData("", 11, 101);
        }
        ServerAddressData serverAddressData = new ServerAddressData(logUrl, 11, 101);
        return serverAddressData;
    }

    @NonNull
    @Override
    public ServerAddressData getHumanStatsUrl() {
        if (null == statsUrl) {
            return new ServerAddressData("", 11, 101);
        }
        ServerAddressData serverAddressData = new ServerAddressData(statsUrl, 11, 101);
        return serverAddressData;
    }

    public void setNaviUrl(String naviUrl) {
        naviUrlList = new ArrayList<>();
        naviUrlList.add(naviUrl);
    }

    public void setNaviUrlList(List<String> naviUrlList) {
        // The caller's list is stored without copying, so later changes to it appear in the next
        // getHumanNaviUrlList call.
        this.naviUrlList = naviUrlList;
    }

    public void setLogUrl(String logUrl) {
        this.logUrl = logUrl;
    }

    public void setStatsUrl(String statsUrl) {
        this.statsUrl = statsUrl;
    }
}
