/*
 * Carries read-receipt counts for one message: its UId with unread, read and total counts, plus a
 * toString for logging. The Parcel constructor and writeToParcel use the same order: UId, then
 * unread, read and total. Nothing here ties the counts together; total is stored as given, not
 * computed from read plus unread.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已读未读对象
 */
public class ReadReceiptInfoV5 implements Parcelable {

    /** 消息的唯一ID */
    protected String messageUId;
    /** 未读数 */
    protected int unreadCount;
    /** 已读数 */
    protected int readCount;
    /** 总数 */
    protected int totalCount;

    public ReadReceiptInfoV5() {
    }

    /**
     * Reads the UId, then the unread, read and total counts. All three counts are plain ints, so a
     * mismatch in order would silently swap values rather than fail.
     */
    protected ReadReceiptInfoV5(Parcel in) {
        messageUId = in.readString();
        unreadCount = in.readInt();
        readCount = in.readInt();
        totalCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(messageUId);
        dest.writeInt(unreadCount);
        dest.writeInt(readCount);
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadReceiptInfoV5> CREATOR =
            new Creator<ReadReceiptInfoV5>() {
                @Override
                public ReadReceiptInfoV5 createFromParcel(Parcel in) {
                    return new ReadReceiptInfoV5(in);
                }

                @Override
                public ReadReceiptInfoV5[] newArray(int size) {
                    return new ReadReceiptInfoV5[size];
                }
            };

    public String getMessageUId() {
        return messageUId;
    }

    public void setMessageUId(String messageUId) {
        this.messageUId = messageUId;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    /**
     * Wraps the UId in single quotes; a null UId prints as 'null'.
     */
    @Override
    public String toString() {
        return "ReadReceiptInfoV5{" +
                "messageUId='" + messageUId + '\'' +
                ", unreadCount=" + unreadCount +
                ", readCount=" + readCount +
                ", totalCount=" + totalCount +
                '}';
    }
}
