/*
 * Holds one chatroom key-value change: the room, the key, its value and a delete flag. It crosses
 * process boundaries as a Parcelable, and writeToParcel and the Parcel constructor share one field
 * order.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatroomKVChangeInfo implements Parcelable {

    private String roomId;
    private String key;
    private String value;
    /**
     * Distinguishes a removal from a set, and travels in the Parcel as an int rather than a
     * boolean.
     */
    private boolean isDelete;

    public String getRoomId() {
        return roomId;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public boolean getIsDelete() {
        return isDelete;
    }

    public void setRoomId(String roomid) {
        roomId = roomid;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setIsDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(roomId);
        dest.writeString(key);
        dest.writeString(value);
        // The flag is written as 1 or 0 and read back as true only for exactly 1. Both sides must
        // also stay in step with the three string fields written before it.
        dest.writeInt(isDelete ? 1 : 0);
    }

    public ChatroomKVChangeInfo() {}

    /**
     * The order here must match writeToParcel: roomId, key, value, then the delete flag.
     */
    protected ChatroomKVChangeInfo(Parcel in) {
        this.roomId = in.readString();
        this.key = in.readString();
        this.value = in.readString();
        this.isDelete = in.readInt() == 1;
    }

    public static final Creator<ChatroomKVChangeInfo> CREATOR = new Creator<ChatroomKVChangeInfo>() {
        @Override
        public ChatroomKVChangeInfo createFromParcel(Parcel source) {
            return new ChatroomKVChangeInfo(source);
        }

        @Override
        public ChatroomKVChangeInfo[] newArray(int size) {
            return new ChatroomKVChangeInfo[size];
        }
    };

    @Override
    public String toString() {
        return "ChatroomKVChangeInfo{" +
                "roomId='" + roomId + '\'' +
                ", key='" + key + '\'' +
                ", value='" + value + '\'' +
                ", isDelete=" + isDelete +
                '}';
    }
}
