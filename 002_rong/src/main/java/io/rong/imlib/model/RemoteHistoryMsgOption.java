package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * Which server history to fetch: up to {@code count} messages before or after a time (0 means
 * the latest).
 */
public class RemoteHistoryMsgOption implements Parcelable {

    /** Read towards older (DESCEND) or newer (ASCEND) messages. */
    public enum PullOrder {
        DESCEND,
        ASCEND
    }

    private long dataTime;
    private int count;
    private PullOrder order = PullOrder.DESCEND;

    public RemoteHistoryMsgOption() {
    }

    public RemoteHistoryMsgOption(long dataTime, int count, PullOrder order) {
        this.dataTime = dataTime;
        this.count = count;
        this.order = order;
    }

    public long getDataTime() {
        return dataTime;
    }

    public void setDataTime(long dataTime) {
        this.dataTime = dataTime;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PullOrder getOrder() {
        return order;
    }

    public void setOrder(PullOrder order) {
        this.order = order;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. The order goes by ordinal, -1 for null. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, dataTime);
        ParcelUtils.writeToParcel(dest, count);
        ParcelUtils.writeToParcel(dest, order == null ? -1 : order.ordinal());
    }

    protected RemoteHistoryMsgOption(Parcel in) {
        dataTime = ParcelUtils.readLongFromParcel(in);
        count = ParcelUtils.readIntFromParcel(in);
        int ordinal = ParcelUtils.readIntFromParcel(in);
        order = ordinal < 0 || ordinal >= PullOrder.values().length ? null : PullOrder.values()[ordinal];
    }

    public static final Creator<RemoteHistoryMsgOption> CREATOR = new Creator<RemoteHistoryMsgOption>() {
        @Override
        public RemoteHistoryMsgOption createFromParcel(Parcel source) {
            return new RemoteHistoryMsgOption(source);
        }

        @Override
        public RemoteHistoryMsgOption[] newArray(int size) {
            return new RemoteHistoryMsgOption[size];
        }
    };
}
