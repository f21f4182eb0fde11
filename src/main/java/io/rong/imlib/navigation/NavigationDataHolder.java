/*
 * Keeps the navigation lookup URLs both as a list and as one ';'-joined string. Both are filled
 * either by init, from the two built-in hosts, or by update, from a server-supplied string.
 */
package io.rong.imlib.navigation;

import io.rong.imlib.common.NetUtils;

import java.util.ArrayList;
import java.util.List;

public class NavigationDataHolder {

    private final List<String> naviUrlList = new ArrayList<>(7);

    private String naviString;

    public List<String> getNaviUrlList() {
        return naviUrlList;
    }

    public String getNaviString() {
        return naviString;
    }

    /**
     * Appends without clearing, so it is meant to run once on an empty holder; a second call would
     * add two more entries.
     */
    public void init() {
        // The scheme follows NetUtils.isHttpsEnable, and both hosts get the suffix from
        // NavigationConstant.
        if (NetUtils.isHttpsEnable()) {
            naviUrlList.add(
                    NavigationConstant.NAVIGATION_HTTPS_URL + NavigationConstant.getNaviSuffix());
            naviUrlList.add(
                    NavigationConstant.NAVIGATION_2_HTTPS_URL + NavigationConstant.getNaviSuffix());
        } else {
            naviUrlList.add(
                    NavigationConstant.NAVIGATION_HTTP_URL + NavigationConstant.getNaviSuffix());
            naviUrlList.add(
                    NavigationConstant.NAVIGATION_2_HTTP_URL + NavigationConstant.getNaviSuffix());
        }
        naviString = NetUtils.serverListToString(naviUrlList, NavigationConstant.NAVI_SPLIT_SYMBOL);
    }

    public void update(String navi) {
        naviString = navi;
        // Cleared first so that the parsed entries replace the previous list rather than extend
        // it.
        naviUrlList.clear();
        naviUrlList.addAll(
                NetUtils.serverStringToFormatList(navi, NavigationConstant.NAVI_SPLIT_SYMBOL, NavigationConstant.getNaviSuffix()));
    }

}
