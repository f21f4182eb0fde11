/*
 * Holds the identifying facts of one message: its conversation type, target, channel, unique id,
 * send time, object name and a mention-all flag. It can be filled through either constructor and
 * the setters, and crosses process boundaries as a Parcelable. writeToParcel and the Parcel
 * constructor must keep exactly the same field order, because the parcel carries no field names.
 */
package io.rong.imlib.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MessageDigestInfo implements Parcelable {

    private Conversation.ConversationType conversationType;
    private String targetId;
    private String channelId;
    private String messageUid;
    private long sentTime;
    private boolean isMentionAll;
    /**
     * Only the setter fills this field; the six-argument constructor leaves it null.
     */
    private String objectName;

    public MessageDigestInfo() {
    }

    /**
     * Sets every field except objectName, which stays null until setObjectName is called.
     */
    public MessageDigestInfo(
            Conversation.ConversationType conversationType,
            String targetId, String channelId, String messageUid,
            long sentTime, boolean isMentionAll) {
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.channelId = channelId;
        this.messageUid = messageUid;
        this.sentTime = sentTime;
        this.isMentionAll = isMentionAll;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public void setConversationType(Conversation.ConversationType conversationType) {
        this.conversationType = conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getMessageUid() {
        return messageUid;
    }

    public void setMessageUid(String messageUid) {
        this.messageUid = messageUid;
    }

    public String getObjectName() {
        return objectName;
    }

    public void setObjectName(String objectName) {
        this.objectName = objectName;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public boolean isMentionAll() {
        return isMentionAll;
    }

    public void setMentionAll(boolean mentionAll) {
        isMentionAll = mentionAll;
    }

    @Override
    public String toString() {
        return "MessageDigestInfo{" +
                "conversationType=" + conversationType +
                ", targetId='" + targetId + '\'' +
                ", channelId='" + channelId + '\'' +
                ", messageUid='" + messageUid + '\'' +
                ", objectName='" + objectName + '\'' +
                ", sentTime=" + sentTime +
                ", isMentionAll=" + isMentionAll +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The enum goes in as its ordinal, with -1 for null, so a missing type survives the round
        // trip as null instead of failing.
        dest.writeInt(this.conversationType == null ? -1 : this.conversationType.ordinal());
        dest.writeString(this.targetId);
        dest.writeString(this.channelId);
        dest.writeString(this.messageUid);
        dest.writeLong(this.sentTime);
        dest.writeByte(this.isMentionAll ? (byte) 1 : (byte) 0);
        dest.writeString(this.objectName);
    }

    /**
     * Reads the fields in the same order writeToParcel wrote them: type, targetId, channelId,
     * messageUid, sentTime, the mention flag, then objectName.
     */
    protected MessageDigestInfo(Parcel in) {
        int tmpConversationType = in.readInt();
        // values()[ordinal] only gives the right constant while both sides share the same enum
        // order; -1 maps back to null.
        this.conversationType = tmpConversationType == -1 ? null : Conversation.ConversationType.values()[tmpConversationType];
        this.targetId = in.readString();
        this.channelId = in.readString();
        this.messageUid = in.readString();
        this.sentTime = in.readLong();
        // Any non-zero byte counts as true, matching the 1 or 0 that writeToParcel writes.
        this.isMentionAll = in.readByte() != 0;
        this.objectName = in.readString();
    }

    /**
     * Android uses this creator to rebuild instances and arrays from a Parcel; it delegates to the
     * protected Parcel constructor.
     */
    public static final Parcelable.Creator<MessageDigestInfo> CREATOR = new Parcelable.Creator<MessageDigestInfo>() {
        @Override
        public MessageDigestInfo createFromParcel(Parcel source) {
            return new MessageDigestInfo(source);
        }

        @Override
        public MessageDigestInfo[] newArray(int size) {
            return new MessageDigestInfo[size];
        }
    };
}
