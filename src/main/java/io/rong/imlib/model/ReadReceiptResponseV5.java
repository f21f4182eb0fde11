/*
 * Carries a read-receipt result for one message in a conversation: the ConversationIdentifier, the
 * message UId, a list of ReadReceiptUser entries, and read, unread and total counts. The
 * identifier goes through ParcelUtils, the users through typed-list calls that use
 * ReadReceiptUser.CREATOR, and the rest through plain Parcel calls, in one fixed order on both
 * sides. toString prints every field, including each user through ReadReceiptUser's own toString.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.ParcelUtils;

import java.util.List;

public class ReadReceiptResponseV5 implements Parcelable {

    /** 会话标识 */
    protected ConversationIdentifier identifier;
    /** 消息的唯一ID */
    protected String messageUId;
    /** ReadReceiptUser 对象集合 */
    protected List<ReadReceiptUser> users;
    /** 已读数 */
    protected int readCount;
    /** 未读数 */
    protected int unreadCount;
    /** 总数 */
    protected int totalCount;

    public ReadReceiptResponseV5() {
    }

    /**
     * Reads the identifier, UId and users, then the read, unread and total counts. Here read comes
     * before unread, the reverse of ReadReceiptInfoV5, so the two layouts are not interchangeable.
     */
    protected ReadReceiptResponseV5(Parcel in) {
        identifier = ParcelUtils.readFromParcel(in, ConversationIdentifier.class);
        messageUId = in.readString();
        // createTypedArrayList builds a new ArrayList and makes each element with
        // ReadReceiptUser.CREATOR. A null list written by writeTypedList comes back as null.
        users = in.createTypedArrayList(ReadReceiptUser.CREATOR);
        readCount = in.readInt();
        unreadCount = in.readInt();
        totalCount = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // ParcelUtils writes the identifier itself. The matching read passes
        // ConversationIdentifier.class so it can rebuild that type.
        ParcelUtils.writeToParcel(dest, identifier);
        dest.writeString(messageUId);
        dest.writeTypedList(users);
        dest.writeInt(readCount);
        dest.writeInt(unreadCount);
        dest.writeInt(totalCount);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ReadReceiptResponseV5> CREATOR =
            new Creator<ReadReceiptResponseV5>() {
                @Override
                public ReadReceiptResponseV5 createFromParcel(Parcel in) {
                    return new ReadReceiptResponseV5(in);
                }

                @Override
                public ReadReceiptResponseV5[] newArray(int size) {
                    return new ReadReceiptResponseV5[size];
                }
            };

    public ConversationIdentifier getIdentifier() {
        return identifier;
    }

    public void setIdentifier(ConversationIdentifier identifier) {
        this.identifier = identifier;
    }

    public String getMessageUId() {
        return messageUId;
    }

    public void setMessageUId(String messageUId) {
        this.messageUId = messageUId;
    }

    /**
     * Returns the stored list itself, so the caller shares it with this object.
     */
    public List<ReadReceiptUser> getUsers() {
        return users;
    }

    public void setUsers(List<ReadReceiptUser> users) {
        this.users = users;
    }

    public void setReadCount(int readCount) {
        this.readCount = readCount;
    }

    public int getReadCount() {
        return readCount;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(int unreadCount) {
        this.unreadCount = unreadCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    @Override
    public String toString() {
        return "ReadReceiptResponseV5{"
                + "identifier="
                + identifier
                + ", messageUId='"
                + messageUId
                + '\''
                + ", users="
                + users
                + ", readCount="
                + readCount
                + ", unreadCount="
                + unreadCount
                + ", totalCount="
                + totalCount
                + '}';
    }
}
