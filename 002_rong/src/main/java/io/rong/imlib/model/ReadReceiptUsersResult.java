package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.List;

/**
 * One page of a message's read-receipt users, with the token of the next page and the total count.
 */
public class ReadReceiptUsersResult implements Parcelable {
    private String pageToken;
    private int totalCount;
    private List<ReadReceiptUser> readReceiptUserList;

    public ReadReceiptUsersResult() {
    }

    public String getPageToken() {
        return pageToken;
    }

    public void setPageToken(String pageToken) {
        this.pageToken = pageToken;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public List<ReadReceiptUser> getReadReceiptUserList() {
        return readReceiptUserList;
    }

    public void setReadReceiptUserList(List<ReadReceiptUser> readReceiptUserList) {
        this.readReceiptUserList = readReceiptUserList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /** Keep this order in step with the Parcel constructor. */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeToParcel(dest, pageToken);
        ParcelUtils.writeToParcel(dest, totalCount);
        ParcelUtils.writeListToParcel(dest, readReceiptUserList);
    }

    protected ReadReceiptUsersResult(Parcel in) {
        pageToken = ParcelUtils.readFromParcel(in);
        totalCount = ParcelUtils.readIntFromParcel(in);
        readReceiptUserList = ParcelUtils.readListFromParcel(in, ReadReceiptUser.class);
    }

    public static final Creator<ReadReceiptUsersResult> CREATOR = new Creator<ReadReceiptUsersResult>() {
        @Override
        public ReadReceiptUsersResult createFromParcel(Parcel source) {
            return new ReadReceiptUsersResult(source);
        }

        @Override
        public ReadReceiptUsersResult[] newArray(int size) {
            return new ReadReceiptUsersResult[size];
        }
    };
}
