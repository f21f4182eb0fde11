/*
 * A mutable holder for an area code and three address lists. Each list getter returns the field
 * itself, not a copy, so changes made through it are seen by every holder of this object.
 */
package io.rong.imlib.url;

import io.rong.imlib.navigation.ServerAddressData;

import java.util.ArrayList;
import java.util.List;

/** Fallback addresses of one area; empty (area -1) until a config is stored. */
public class StaticConfig {
    private int areaCode = -1;
    private final List<ServerAddressData> naviDataList = new ArrayList<>();
    private final List<ServerAddressData> logDataList = new ArrayList<>();
    private final List<ServerAddressData> activeDataList = new ArrayList<>();

    public int getAreaCode() {
        return areaCode;
    }

    public List<ServerAddressData> getNaviDataList() {
        return naviDataList;
    }

    public List<ServerAddressData> getLogDataList() {
        return logDataList;
    }

    public List<ServerAddressData> getActiveDataList() {
        return activeDataList;
    }
}
