/*
 * Holds three flags that choose what a group quit also clears: mute settings, whitelist entries
 * and follow data. Values can come from the no-arg constructor, the three-argument constructor,
 * the setters, or a Parcel. Parcelling stores each flag as an int, 1 or 0, in a fixed order: mute,
 * whitelist, follow.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 群组退群的配置
 */
public class QuitGroupConfig implements Parcelable {

    /**
     * 是否删除禁言相关配置 默认true
     */
    private boolean removeMuteStatus = true;

    /**
     * 是否删除白名单 Key 的信息 默认true
     */
    private boolean removeWhiteList = true;

    /**
     * 是否删除关注相关信息 默认true
     */
    private boolean removeFollow = true;

    /**
     * Leaves all three field initializers in effect, so every flag starts as true.
     */
    public QuitGroupConfig() {
    }

    public QuitGroupConfig(boolean removeMuteStatus, boolean removeWhiteList, boolean removeFollow) {
        this.removeMuteStatus = removeMuteStatus;
        this.removeWhiteList = removeWhiteList;
        this.removeFollow = removeFollow;
    }

    public boolean isRemoveMuteStatus() {
        return removeMuteStatus;
    }

    public void setRemoveMuteStatus(boolean removeMuteStatus) {
        this.removeMuteStatus = removeMuteStatus;
    }

    public boolean isRemoveWhiteList() {
        return removeWhiteList;
    }

    public void setRemoveWhiteList(boolean removeWhiteList) {
        this.removeWhiteList = removeWhiteList;
    }

    public boolean isRemoveFollow() {
        return removeFollow;
    }

    public void setRemoveFollow(boolean removeFollow) {
        this.removeFollow = removeFollow;
    }

    /**
     * Only an int of exactly 1 restores true; any other value read back becomes false. The read
     * order must match writeToParcel.
     */
    public QuitGroupConfig(Parcel in) {
        setRemoveMuteStatus(ParcelUtils.readIntFromParcel(in) == 1);
        setRemoveWhiteList(ParcelUtils.readIntFromParcel(in) == 1);
        setRemoveFollow(ParcelUtils.readIntFromParcel(in) == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans travel as boxed Integers. For example, removeMuteStatus true, removeWhiteList
        // false and removeFollow true write 1, 0, 1 in that order.
        ParcelUtils.writeToParcel(dest, Integer.valueOf(isRemoveMuteStatus() ? 1 : 0));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(isRemoveWhiteList() ? 1 : 0));
        ParcelUtils.writeToParcel(dest, Integer.valueOf(isRemoveFollow() ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<QuitGroupConfig> CREATOR =
            new Creator<QuitGroupConfig>() {
                @Override
                public QuitGroupConfig createFromParcel(Parcel source) {
                    return new QuitGroupConfig(source);
                }

                @Override
                public QuitGroupConfig[] newArray(int size) {
                    return new QuitGroupConfig[size];
                }
            };
}
