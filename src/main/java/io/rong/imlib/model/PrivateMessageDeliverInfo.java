/*
 * Carries one message's delivery record (UId, delivery time, target id and object name) across
 * Android Parcel boundaries, and compares records by value. The Parcel constructor reads the four
 * fields through ParcelUtils in the same order writeToParcel writes them, so the two must change
 * together. CREATOR routes unmarshalling to that constructor. Two accessor pairs use names that
 * differ from their fields: messageUId is exposed as OriginalMsgUId and time as DeliverTime.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.Objects;

/**
 * 消息送达信息
 */
public class PrivateMessageDeliverInfo implements Parcelable {

    /** 原始消息的 UId */
    private String messageUId;
    /** 消息的送达时间 */
    private long time;
    /** 消息所在目标Id */
    private String targetId;
    /** 原始的消息类型 */
    private String objectName;

    /**
     * Reads the fields in exactly the order writeToParcel writes them: UId, time, target id,
     * object name. Reordering either side shifts every later field into the wrong slot.
     */
    public PrivateMessageDeliverInfo(Parcel in) {
        setOriginalMsgUId(ParcelUtils.readFromParcel(in));
        setDeliverTime(ParcelUtils.readLongFromParcel(in));
        setTargetId(ParcelUtils.readFromParcel(in));
        setObjectName(ParcelUtils.readFromParcel(in));
    }

    public PrivateMessageDeliverInfo() {}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getOriginalMsgUId());
        // The time is passed as a boxed Long to match the readLongFromParcel call in the Parcel
        // constructor.
        ParcelUtils.writeToParcel(dest, Long.valueOf(getDeliverTime()));
        ParcelUtils.writeToParcel(dest, getTargetId());
        ParcelUtils.writeToParcel(dest, getObjectName());
    }

    public static final Creator<PrivateMessageDeliverInfo> CREATOR =
            new Creator<PrivateMessageDeliverInfo>() {

                @Override
                public PrivateMessageDeliverInfo createFromParcel(Parcel source) {
                    return new PrivateMessageDeliverInfo(source);
                }

                @Override
                public PrivateMessageDeliverInfo[] newArray(int size) {
                    return new PrivateMessageDeliverInfo[size];
                }
            };

    public String getOriginalMsgUId() {
        return messageUId;
    }

    public void setOriginalMsgUId(String messageUId) {
        this.messageUId = messageUId;
    }

    public long getDeliverTime() {
        return time;
    }

    public void setDeliverTime(long deliverTime) {
        this.time = deliverTime;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    /**
     * Two records are equal only when the time and all three strings match. Objects.equals treats
     * two null strings as equal, so records with null fields can still compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        PrivateMessageDeliverInfo that = (PrivateMessageDeliverInfo) o;
        return time == that.time
                && Objects.equals(messageUId, that.messageUId)
                && Objects.equals(targetId, that.targetId)
                && Objects.equals(objectName, that.objectName);
    }

    /**
     * Hashes the same four fields that equals compares, so equal records give equal hashes, as
     * HashMap and HashSet require.
     */
    @Override
    public int hashCode() {
        return Objects.hash(messageUId, time, targetId, objectName);
    }
}
