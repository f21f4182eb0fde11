/*
 * Holds the request side of a paged query: a page token, a page size and an order flag. It is
 * parcelled through ParcelUtils in a fixed order, with the flag sent as the integer 1 or 0.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

/**
 * 分页查询参数
 */
public class PagingQueryOption implements Parcelable {
    private String pageToken;
    private int count;
    /**
     * Defaults to false, so getOrderValue gives 0 unless the order is set.
     */
    private boolean order = false;

    public PagingQueryOption() {
    }

    public PagingQueryOption(String pageToken, int count, boolean order) {
        this.pageToken = pageToken;
        this.count = count;
        this.order = order;
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isOrder() {
        return order;
    }

    /**
     * Turns the flag into 1 for true and 0 for false, the same encoding writeToParcel uses.
     */
    public int getOrderValue() {
        return order ? 1 : 0;
    }

    public void setOrder(boolean order) {
        this.order = order;
    }

    /**
     * Reads in the order writeToParcel writes: token, count, then the order integer.
     */
    public PagingQueryOption(Parcel in) {
        this.setPageToken(ParcelUtils.readFromParcel(in));
        this.setCount(ParcelUtils.readIntFromParcel(in));
        // Only the value 1 becomes true; any other integer, including 0, leaves the order false.
        this.setOrder(ParcelUtils.readIntFromParcel(in) == 1);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, getPageToken());
        ParcelUtils.writeToParcel(dest, getCount());
        // Written as an int rather than a boolean so the Parcel constructor can read it back with
        // readIntFromParcel.
        ParcelUtils.writeToParcel(dest, isOrder() ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PagingQueryOption> CREATOR = new Creator<PagingQueryOption>() {
        @Override
        public PagingQueryOption createFromParcel(Parcel source) {
            return new PagingQueryOption(source);
        }

        @Override
        public PagingQueryOption[] newArray(int size) {
            return new PagingQueryOption[size];
        }
    };

    @Override
    public String toString() {
        return "PagingQueryOption{" +
                "pageToken='" + pageToken + '\'' +
                ", count=" + count +
                ", order=" + order +
                '}';
    }
}
