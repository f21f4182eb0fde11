/*
 * Builds ordered server URL lists for navigation, log upload, activity statistics and cloud config
 * by merging several sources: addresses parsed from the IM token, addresses the app passed in
 * InitOption, a built-in profile chosen by area code, navigation results held by NativeClient, and
 * a static config that counts only when its area code matches the current one. updateIntiOption
 * and updateAreaCode replace the profiles, and updateIMToken stores the token that getNaviUrlList
 * reads later. Each list getter drops entries with empty addresses, sorts the rest by descending
 * weight and returns plain strings. Most public instance methods synchronize on this object, but
 * updateIMToken and getAreaCode do not.
 */
package io.rong.imlib.url;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.rong.imlib.NativeClient;
import io.rong.imlib.RongCoreClientImpl;
import io.rong.imlib.common.NetUtils;
import io.rong.imlib.model.InitOption;
import io.rong.imlib.navigation.NavigationConstant;
import io.rong.imlib.navigation.ServerAddressData;
import io.rong.imlib.navigation.TokenParser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Collects the navigation, log, stats and cloud config server addresses.
 */
public class URLCenter {

    /**
     * Built-in addresses for the current area. genInnerProfile swaps in a whole new profile object
     * rather than changing this one.
     */
    @NonNull
    private AbstructUrlProfile innerProfile = new BJUrlProfile();
    /**
     * App-supplied addresses. The object itself never changes; genManualProfile only overwrites
     * its contents through setters.
     */
    @NonNull
    private final ManualProfile manualProfile = new ManualProfile();

    /**
     * Null until updateIMToken is called, and while null the token adds no navigation addresses.
     */
    private String imToken;
    /**
     * Compared with the static config's area code in every list getter, so it decides whether
     * static addresses are merged in.
     */
    @NonNull
    private InitOption.AreaCode mAreaCode = InitOption.AreaCode.BJ;
    private final TokenParser tokenParser = new TokenParser();

    /**
     * Instantiates a new URL center.
     */
    public URLCenter() {

    }

    /**
     * 更新设置信息.
     * 配置的地区代码
     * 手动配置的地址
     *
     * @param option the option
     */
    public synchronized void updateIntiOption(@NonNull InitOption option) {
        // genInnerProfile also copies the option's area code into mAreaCode, unless this is the
        // private SDK.
        genInnerProfile(option);

        // An option with no navi server yields an empty list here, and that empty list is handed
        // to the manual profile.
        genManualProfile(option);
    }

    /**
     * Update im token.
     *
     * @param token the token
     */
    public void updateIMToken(@NonNull String token) {
        // Only stored here; it is parsed on each getNaviUrlList call.
        this.imToken = token;
    }

    /**
     * 获取当前的区域代码.
     *
     * @return the area code
     */
    @NonNull
    public InitOption.AreaCode getAreaCode() {
        // updateAreaCode stores its argument without a null check, so this restores BJ on the next
        // read.
        if (mAreaCode == null) {
            mAreaCode = InitOption.AreaCode.BJ;
        }
        return mAreaCode;
    }

    /**
     * Update area code.
     *
     * @param newAreaCode the new area code
     */
    public synchronized void updateAreaCode(InitOption.AreaCode newAreaCode) {
        InitOption.AreaCode curAreaCode = getAreaCode();
        // An unchanged area returns early and keeps the current built-in profile object.
        if (curAreaCode.equals(newAreaCode)) {
            return;
        }
        mAreaCode = newAreaCode;
        // The throwaway option carries only the area code, and genManualProfile is not run, so
        // manual addresses survive an area change.
        InitOption option = new InitOption.Builder().setAreaCode(newAreaCode).build();
        genInnerProfile(option);
    }

    /**
     * 导航地址来源如下.
     * 1.根据输入的token解析出的导航地址
     * 2.开发者手动设置的导航信息（通过init方法传递），未设置时使用SDK内置的默认地址
     * 3.静态配置中与当前区域代码匹配的地址
     * 最后按权重排序.
     *
     * @return list
     */
    @NonNull
    public synchronized List<String> getNaviUrlList() {
        // Returns a fresh list, so the steps below can append to it.
        List<ServerAddressData> naviList = getNaviListFromToken();
        List<ServerAddressData> tmpList = null;
        // A non-empty manual navi list replaces the built-in list entirely; the two are never
        // merged.
        if (manualProfile.getHumanNaviUrlList() != null && manualProfile.getHumanNaviUrlList().size() > 0) {
            tmpList = manualProfile.getHumanNaviUrlList();
        } else {
            tmpList = innerProfile.getHumanNaviUrlList();
        }
        for (ServerAddressData data : tmpList) {
            naviList.add(data);
        }

        StaticConfig staticConfig = StaticConfigManager.getInstance().getStaticConfig();
        // Static navi addresses apply only when the static config was made for the same area.
        if (staticConfig.getAreaCode() == this.mAreaCode.getValue()) {
            List<ServerAddressData> staticNaviList = staticConfig.getNaviDataList();
            if (staticNaviList != null && staticNaviList.size() > 0) {
                naviList.addAll(staticNaviList);
            }
        }

        // Formatting rewrites addr on the same ServerAddressData objects and drops entries whose
        // address formats to empty.
        naviList = formatNaviUrlList(naviList);
        // Collections.sort is stable, so entries of equal weight keep the order they were added
        // in: token, then manual or built-in, then static.
        List<String> sortedList = getSortedUrlList(naviList);
        return sortedList;
    }

    /**
     * 获取日志上传的URL列表.
     *
     * @return the log url list
     */
    @NonNull
    public synchronized List<String> getLogUrlList() {
        // Comes from the navigation config, or from the navigation cache when that list is empty.
        List<ServerAddressData> logUrlOfNav = getLogAddressDataFromNavi();
        ServerAddressData manualLogUrl = manualProfile.getHumanLogUrl();
        ServerAddressData innerLogUrl = innerProfile.getHumanLogUrl();
        List<ServerAddressData> tmpLogList = new ArrayList<>(logUrlOfNav);
        // Both single addresses are added even when null or empty; getSortedList discards such
        // entries.
        tmpLogList.add(manualLogUrl);
        tmpLogList.add(innerLogUrl);

        StaticConfig staticConfig = StaticConfigManager.getInstance().getStaticConfig();
        if (staticConfig.getAreaCode() == mAreaCode.getValue()) {
            List<ServerAddressData> staticList = staticConfig.getLogDataList();
            if (staticList != null && staticList.size() > 0) {
                tmpLogList.addAll(staticList);
            }
        }

        tmpLogList = getSortedList(tmpLogList);

        List<String> retLogUrlList = new ArrayList<>();

        tmpLogList = getSortedList(tmpLogList);
        for (ServerAddressData tmpLog : tmpLogList) {
            String logUrl = "";
            // Entries with an empty address produce no URL, so the result can be shorter than
            // tmpLogList.
            if (!TextUtils.isEmpty(tmpLog.addr)) {
                logUrl = NetUtils.formatServerAddress(tmpLog.addr, "");
                retLogUrlList.add(logUrl);
            }
        }
        return retLogUrlList;
    }

    /**
     * 获取活跃统计的URL列表.
     * 1.根据导航的返回值返回的活跃统计地址
     * 2.开发者手动设置的活跃统计地址
     * 3.默认的活跃统计地址
     * 4.根据不同的区域返回内置的SDK活跃统计地址
     * 5.静态配置中与当前区域代码匹配的地址
     *
     * @return list
     */
    @NonNull
    public synchronized List<String> getStatsUrlList() {
        // Candidate order before sorting: navigation, manual, fixed default, built-in, then static
        // config.
        List<ServerAddressData> statsUrlOfNav = getStatsAddressDataFromNavi();
        ServerAddressData statsUrlOfManaual = manualProfile.getHumanStatsUrl();
        // A fixed address built on ServerAddressData.emptyData, so its weight is whatever
        // emptyData sets.
        ServerAddressData statsUrlOfGradle = getGradleStatsAddressData();
        ServerAddressData statsUrlOfInner = innerProfile.getHumanStatsUrl();
        List<ServerAddressData> tmpStatsList = new ArrayList<>(statsUrlOfNav);
        tmpStatsList.add(statsUrlOfManaual);
        // The fixed and built-in addresses are skipped when an entry that equals them by
        // ServerAddressData.equals is already present.
        if (!tmpStatsList.contains(statsUrlOfGradle)) {
            tmpStatsList.add(statsUrlOfGradle);
        }

        if (!tmpStatsList.contains(statsUrlOfInner)) {
            tmpStatsList.add(statsUrlOfInner);
        }

        StaticConfig staticConfig = StaticConfigManager.getInstance().getStaticConfig();
        if (staticConfig.getAreaCode() == mAreaCode.getValue()) {
            List<ServerAddressData> activeDataList = staticConfig.getActiveDataList();
            if (activeDataList != null && activeDataList.size() > 0) {
                tmpStatsList.addAll(activeDataList);
            }
        }

        // Nulls and empty addresses are dropped here before the URLs are built.
        tmpStatsList = getSortedList(tmpStatsList);

        List<String> retStatsUrlList = new ArrayList<>();

        for (ServerAddressData data : tmpStatsList) {
            String statsUrl = "";
            if (!TextUtils.isEmpty(data.addr)) {
                statsUrl = NetUtils.formatServerAddress(data.addr, "");
                if (statsUrl.endsWith("/")) {
                    statsUrl = statsUrl + "active.json";
                } else {
                    statsUrl = statsUrl + "/active.json";
                }
                retStatsUrlList.add(statsUrl);
            }
        }
        return retStatsUrlList;
    }

    /**
     * Gets manual navi string.
     *
     * @return the manual navi string
     */
    public synchronized String getManualNaviString() {
        List<ServerAddressData> list = manualProfile.getHumanNaviUrlList();
        if (list != null && list.size() > 0) {
            // Only the first manual navi address is returned; if none were set, the result is an
            // empty string.
            return list.get(0).addr;
        }
        return "";
    }

    /**
     * Gets could config url list.
     *
     * @return List<String> the could config url list
     */
    @NonNull
    public synchronized List<String> getCouldConfigUrlList() {
        // Cloud config addresses come only from the built-in profile, with no manual, token or
        // static source.
        List<String> retList = innerProfile.getHumanCloudConfigUrlList();
        return retList;
    }

    /**
     * Gets default navi list from area code.
     *
     * @param areaCode the area code
     * @return the default navi list from area code
     */
    @NonNull
    public static List<String> getDefaultNaviListFromAreaCode(@Nullable InitOption.AreaCode areaCode) {
        // Static, so it reads no instance state and does not apply the private-SDK check that
        // genInnerProfile does. A null or unmatched code falls to the BJ profile.
        if (areaCode == null) areaCode = InitOption.AreaCode.BJ;
        List<ServerAddressData> naviList = null;
        // SG_A and SG_B share one profile, and any code not listed falls to BJ.
        if (InitOption.AreaCode.SG == areaCode) {
            naviList = new SGUrlProfile().getHumanNaviUrlList();
        } else if (InitOption.AreaCode.NA == areaCode) {
            naviList = new NAUrlProfile().getHumanNaviUrlList();
        } else if (InitOption.AreaCode.SG_B == areaCode || InitOption.AreaCode.SG_A == areaCode) {
            naviList = new SGAwsUrlProfile().getHumanNaviUrlList();
        } else if (InitOption.AreaCode.SA == areaCode) {
            naviList = new SAUrlProfile().getHumanNaviUrlList();
        } else {
            naviList = new BJUrlProfile().getHumanNaviUrlList();
        }

        // Guards against a profile that returns no list, so callers always get a list.
        if (naviList == null) {
            return new ArrayList<>();
        }
        List<String> retList = new ArrayList<>();
        for (ServerAddressData data : naviList) {
            if (data == null || TextUtils.isEmpty(data.addr)) {
                continue;
            }
            retList.add(data.addr);
        }

        return retList;
    }

    /**
     * 根据区域代码生成内置的地址配置.
     *
     * @param option
     */
    private void genInnerProfile(InitOption option) {
        // The private SDK ignores the area code and returns before mAreaCode is updated.
        if (RongCoreClientImpl.isPrivateSDK()) {
            innerProfile = new PrivateUrlProfile();
            return;
        }
        InitOption.AreaCode areaCode = null;
        if (option == null) {
            areaCode = InitOption.AreaCode.BJ;
        } else {
            areaCode = option.getAreaCode();
        }

        if (InitOption.AreaCode.SG == areaCode) {
            this.innerProfile = new SGUrlProfile();
        } else if (InitOption.AreaCode.NA == areaCode) {
            this.innerProfile = new NAUrlProfile();
        } else if (InitOption.AreaCode.SG_B == areaCode || InitOption.AreaCode.SG_A == areaCode) {
            this.innerProfile = new SGAwsUrlProfile();
        } else if (InitOption.AreaCode.SA == areaCode) {
            this.innerProfile = new SAUrlProfile();
        } else {
            this.innerProfile = new BJUrlProfile();
        }
        // Stored as given, so it can become null if the option holds no area code; getAreaCode
        // covers that case on read.
        this.mAreaCode = areaCode;
    }

    /**
     * 生成手动配置的导航、统计和日志地址.
     *
     * @param option
     */
    private void genManualProfile(InitOption option) {
        // A null option leaves the previous manual addresses untouched.
        if (null == option) {
            return;
        }

        // The navi server string is split on ";", and entries that fail the legality check are
        // dropped.
        List<String> navList = getManaualNaviList(option.getNaviServer());
        this.manualProfile.setNaviUrlList(navList);
        // The statistics and log servers are stored as given, without the legality filter used for
        // navi entries.
        this.manualProfile.setStatsUrl(option.getStatisticServer());

        this.manualProfile.setLogUrl(option.getLogServer());
    }

    /**
     * 是否手动配置了链接.
     */
    protected synchronized boolean hasManualProfile() {
        // True once a non-empty manual navi list has been set by updateIntiOption.
        List<ServerAddressData> list = this.manualProfile.getHumanNaviUrlList();
        return !list.isEmpty();
    }

    /**
     * 获取手动配置的地址列表.
     */
    private List<String> getManaualNaviList(String manaualNavUrl) {
        if (TextUtils.isEmpty(manaualNavUrl)) {
            return new ArrayList<>();
        }

        // For example, "a.example;b.example" gives two entries, and each is kept only if
        // NetUtils.isLegalServer accepts it.
        List<String> list = NetUtils.serverStringToFormatList(manaualNavUrl, ";", "");
        List<String> retList = new ArrayList<>();
        for (String nav : list) {
            if (NetUtils.isLegalServer(nav)) {
                retList.add(nav);
            }
        }
        return retList;
    }

    /**
     * Parses the navi addresses from the im token.
     *
     * @return the navi from token
     */
    private List<ServerAddressData> getNaviListFromToken() {

        // With no token there is nothing to parse, so the token adds no navigation addresses.
        if (null == imToken) {
            return new ArrayList<>();
        }

        List<ServerAddressData> retList = new ArrayList<>();
        List<String> list = this.tokenParser.getNaviFromToken(imToken);

        int size = list.size();
        // Walks backwards so that earlier token entries get higher weights. With three entries,
        // index 2 gets weight 202, index 1 gets 203 and index 0 gets 204, so index 0 sorts first.
        for (int i = size - 1; i >= 0; i--) {
            ServerAddressData serverAddressData = new ServerAddressData(list.get(i), 11, 201 + (size - i));
            retList.add(serverAddressData);
        }

        return retList;
    }

    /**
     * Format navi url list list.
     *
     * @param naviList the navi list
     * @return the list
     */
    private List<ServerAddressData> formatNaviUrlList(final List<ServerAddressData> naviList) {
        List<ServerAddressData> formatList = new ArrayList<>();
        if (naviList == null || naviList.size() <= 0) {
            return formatList;
        }
        for (ServerAddressData data : naviList) {
            // The address is rewritten in place, so the caller's ServerAddressData objects change
            // too.
            String formatOne = formatOneNaviUrl(data.addr);
            if (!TextUtils.isEmpty(formatOne)) {
                data.addr = formatOne;
                formatList.add(data);
            }
        }
        return formatList;
    }


    /**
     * Format navi url string.
     *
     * @param naviUrl the navi url
     * @return the string
     */
    private String formatOneNaviUrl(final String naviUrl) {
        if (TextUtils.isEmpty(naviUrl)) {
            return "";
        }
        String urlString = NetUtils.formatServerAddress(naviUrl, "");
        String suffix = getNaviSuffix();
        // The suffix is appended only when it appears nowhere in the formatted URL, so formatting
        // an already-suffixed address twice leaves it unchanged.
        if (urlString.contains(suffix)) {
            return urlString;
        }
        return urlString + suffix;
    }

    /**
     * Gets navi suffix.
     *
     * @return the navi suffix
     */
    private String getNaviSuffix() {
        return NavigationConstant.getNaviSuffix();
    }

    @NonNull
    private List<ServerAddressData> getLogAddressDataFromNavi() {
        // Prefers the upload-log config list and falls back to the navigation cache when that list
        // is empty.
        List<ServerAddressData> list = NativeClient.getInstance().getUploadLogConfigAddressDataList();
        if (list.isEmpty()) {
            list = NativeClient.getInstance().getLogAddressDataFromNaviCache();
        }
        return list;
    }

    @NonNull
    private List<ServerAddressData> getStatsAddressDataFromNavi() {
        List<ServerAddressData> list = NativeClient.getInstance().getStatsAddressDataList();
        return list;
    }

    @NonNull
    private ServerAddressData getGradleStatsAddressData() {
        ServerAddressData data = ServerAddressData.emptyData();
        // A fixed address that is always offered as a stats candidate, apart from the duplicate
        // check in getStatsUrlList.
        String server = "https://stats.im-service.example";
        data.addr = server;
        return data;
    }

    /**
     * Gets sorted url list.
     *
     * @param list the list
     * @return the sorted url list
     */
    @NonNull
    private List<String> getSortedUrlList(final List<ServerAddressData> list) {
        // getSortedList has already removed null and empty entries, so the checks below only
        // repeat that filter.
        List<ServerAddressData> dataList = getSortedList(list);
        if (dataList == null || dataList.isEmpty()) {
            return new ArrayList<>();
        }
        List<String> sortedList = new ArrayList<>();
        for (ServerAddressData data : dataList) {
            if (data == null || TextUtils.isEmpty(data.addr)) {
                continue;
            }
            sortedList.add(data.addr);
        }
        return sortedList;
    }

    @NonNull
    private List<ServerAddressData> getSortedList(final List<ServerAddressData> list) {
        if (list == null || list.isEmpty()) {
            return new ArrayList<>();
        }
        List<ServerAddressData> sortedList = new ArrayList<>();
        // Filters into a new list, so the caller's list is neither sorted nor shortened.
        for (ServerAddressData data : list) {
            if (data == null || TextUtils.isEmpty(data.addr)) {
                continue;
            }
            sortedList.add(data);
        }
        // Higher weight first
        Collections.sort(sortedList, new Comparator<ServerAddressData>() {
            @Override
            public int compare(ServerAddressData o1, ServerAddressData o2) {
                // Returns -1 when o1 is heavier, which sorts in descending order. For example,
                // weights 5, 9, 9 sort to 9, 9, 5, and the two 9s keep their original order.
                if (o1.weight == o2.weight) {
                    return 0;
                }
                return o1.weight < o2.weight ? 1 : -1;
            }
        });
        return sortedList;
    }

}
