/*
 * Describes one user's read state for a message: the user id, when the message was read, and
 * whether it mentioned that user. It is the element type of ReadReceiptResponseV5's user list,
 * whose typed-list calls go through this CREATOR. The boolean travels as an int, 1 for true and 0
 * for false.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ReadReceiptUser implements Parcelable {

    /** 用户Id */
    protected String userId;
    /** 消息的阅读时间戳 */
    protected long timestamp;
    /** 该消息是否@自己 */
    protected boolean isMentioned;

    public ReadReceiptUser() {
    }

    /**
     * Any nonzero int reads back as mentioned. The field order (userId, timestamp, flag) must
     * match writeToParcel.
     */
    protected ReadReceiptUser(Parcel in) {
        userId = in.readString();
        timestamp = in.readLong();
        isMentioned = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(userId);
        dest.writeLong(timestamp);
        dest.writeInt(isMentioned ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadReceiptUser> CREATOR =
            new Creator<ReadReceiptUser>() {
                @Override
                public ReadReceiptUser createFromParcel(Parcel in) {
                    return new ReadReceiptUser(in);
                }

                @Override
                public ReadReceiptUser[] newArray(int size) {
                    return new ReadReceiptUser[size];
                }
            };

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public boolean isMentioned() {
        return isMentioned;
    }

    /**
     * The setter drops the field's 'is' prefix, pairing with the isMentioned getter as a JavaBean
     * boolean property.
     */
    public void setMentioned(boolean mentioned) {
        isMentioned = mentioned;
    }

    @Override
    public String toString() {
        return "ReadReceiptUser{"
                + "userId='"
                + userId
                + '\''
                + ", timestamp="
                + timestamp
                + ", isMentioned="
                + isMentioned
                + '}';
    }
}
